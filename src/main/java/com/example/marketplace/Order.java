/*
 * Holds one order as public mutable fields, with getters and some setters. The full constructor
 * fills in defaults for status, proof, source and OR number, while the empty constructor leaves
 * every field at its Java default. The OR number is computed from the id only once, at
 * construction. Changing id later, or calling setOrNumber, can therefore leave the OR number out
 * of step with the id.
 */
package com.example.marketplace;

public class Order {
    // Builds an OR number from the last 8 characters of the order id, without dashes.
    private static String generateORNumber(String orderId) {
        // A null or empty id gives an empty OR number, not a bare OR- prefix.
        if (orderId == null || orderId.isEmpty()) return "";
        String clean = orderId.replace("-", "").toUpperCase();
        // Example: id a1b2-c3d4-e5f6 cleans to A1B2C3D4E5F6 and yields OR-C3D4E5F6, while a short
        // id such as ab-12 keeps all of AB12 and yields OR-AB12.
        String last8 = clean.length() >= 8 ? clean.substring(clean.length() - 8) : clean;
        return "OR-" + last8;
    }

    /**
     * The fields are public, so any of them can be changed directly, including those with no
     * setter, such as id, quantity and totalPrice.
     */
    public String id;
    public String customerId;
    public String customerName;
    public String dispatcherId;
    public String productId;
    public String productName;
    public int quantity;
    public double totalPrice;
    public double downpaymentAmount;
    public String paymentMethod;
    public String paymentStatus;
    public long timestamp;
    public String approvalStatus;
    public String orderStatus;
    public String approvedBy;
    public String stallName;
    public String paymentProofBase64;
    public String purchaseType;
    public String source;
    public String orNumber;
    /**
     * Neither constructor sets this, so it stays null until setRejectionReason is called.
     */
    public String rejectionReason;

    /**
     * Every field keeps its Java default here: strings are null and numbers are zero, so
     * approvalStatus and orderStatus are null rather than pending.
     */
    public Order() {}

    public Order(String id, String customerId, String customerName, String dispatcherId,
                 String productId, String productName, int quantity, double totalPrice,
                 double downpaymentAmount, String paymentMethod, String paymentStatus,
                 long timestamp, String approvalStatus, String approvedBy, String stallName,
                 String purchaseType) {
        this.id = id;
        this.customerId = customerId;
        this.customerName = customerName;
        this.dispatcherId = dispatcherId;
        this.productId = productId;
        this.productName = productName;
        this.quantity = quantity;
        this.totalPrice = totalPrice;
        this.downpaymentAmount = downpaymentAmount;
        this.paymentMethod = paymentMethod;
        this.paymentStatus = paymentStatus;
        this.timestamp = timestamp;
        // Only a null approvalStatus becomes pending; an empty string is kept as passed.
        this.approvalStatus = approvalStatus != null ? approvalStatus : "pending";
        // orderStatus is not a constructor argument and always starts as pending.
        this.orderStatus = "pending";
        this.approvedBy = approvedBy;
        this.stallName = stallName;
        this.purchaseType = purchaseType;
        // The proof starts as an empty string rather than null, and source starts as app; neither
        // one is a constructor argument.
        this.paymentProofBase64 = "";
        this.source = "app";
        // Set last, from the id argument, by the rules in generateORNumber.
        this.orNumber = generateORNumber(id);
    }

    // Getters
    public String getApprovalStatus() { return approvalStatus; }
    public String getApprovedBy() { return approvedBy; }
    public String getCustomerId() { return customerId; }
    public String getCustomerName() { return customerName; }
    public String getDispatcherId() { return dispatcherId; }
    public double getDownpaymentAmount() { return downpaymentAmount; }
    public String getId() { return id; }
    public String getOrNumber() { return orNumber; }
    public String getOrderStatus() { return orderStatus; }
    public String getPaymentMethod() { return paymentMethod; }
    public String getPaymentProofBase64() { return paymentProofBase64; }
    public String getPaymentStatus() { return paymentStatus; }
    public String getProductId() { return productId; }
    public String getProductName() { return productName; }
    public String getPurchaseType() { return purchaseType; }
    public int getQuantity() { return quantity; }
    public String getRejectionReason() { return rejectionReason; }
    public String getSource() { return source; }
    public String getStallName() { return stallName; }
    public long getTimestamp() { return timestamp; }
    public double getTotalPrice() { return totalPrice; }

    // Setters
    public void setApprovalStatus(String approvalStatus) { this.approvalStatus = approvalStatus; }
    public void setApprovedBy(String approvedBy) { this.approvedBy = approvedBy; }
    public void setDownpaymentAmount(double downpaymentAmount) { this.downpaymentAmount = downpaymentAmount; }
    /**
     * Replaces the value derived from the id, and nothing checks that the two still match.
     */
    public void setOrNumber(String orNumber) { this.orNumber = orNumber; }
    public void setOrderStatus(String orderStatus) { this.orderStatus = orderStatus; }
    public void setPaymentMethod(String paymentMethod) { this.paymentMethod = paymentMethod; }
    public void setPaymentProofBase64(String paymentProofBase64) { this.paymentProofBase64 = paymentProofBase64; }
    public void setPaymentStatus(String paymentStatus) { this.paymentStatus = paymentStatus; }
    public void setRejectionReason(String rejectionReason) { this.rejectionReason = rejectionReason; }
    public void setSource(String source) { this.source = source; }
}
