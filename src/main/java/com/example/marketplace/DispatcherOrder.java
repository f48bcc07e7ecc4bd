/*
 * Holds one order record that is mapped to and from children of the Realtime Database "orders"
 * node, with one field per stored property. DispatcherOrdersActivity builds instances through
 * ds.getValue(DispatcherOrder.class). That mapping needs the public no-argument constructor and
 * the matching getter and setter pairs. The activity then fills orderId from the node key and
 * changes orderStatus when an order is completed. The adapter only reads the getters.
 */
package com.example.marketplace;

public class DispatcherOrder {
    /**
     * The activity overwrites orderId with the snapshot key after mapping, so that key is the path
     * completeOrder later writes under.
     */
    private String orderId, customerId, customerName, dispatcherId;
    private String productId, productName, purchaseType, paymentMethod;
    private String paymentStatus, approvedBy, approvalStatus, proofImage;
    private String stallName, orderStatus;
    /**
     * Nothing here derives totalPrice from quantity; both come as stored, and the adapter prints
     * totalPrice with two decimals.
     */
    private int quantity;
    private double totalPrice;
    /**
     * The adapter reads timestamp as epoch milliseconds and shows exactly 0 as "No Date";
     * compareOrders sorts any value of 0 or below after every positive timestamp.
     */
    private long   timestamp;

    /**
     * Used by Firebase mapping; fields without a stored child stay null or 0, so orderStatus
     * starts null here rather than "pending", and readers default it themselves.
     */
    public DispatcherOrder() {}

    /**
     * The parameter order differs from the field order: quantity and totalPrice sit between
     * productName and purchaseType, so positional calls must follow this list.
     */
    public DispatcherOrder(String orderId, String customerId, String customerName,
                           String dispatcherId, String productId, String productName,
                           int quantity, double totalPrice, String purchaseType,
                           String paymentMethod, String paymentStatus, String approvedBy,
                           String approvalStatus, String proofImage,
                           String stallName, long timestamp) {
        this.orderId        = orderId;
        this.customerId     = customerId;
        this.customerName   = customerName;
        this.dispatcherId   = dispatcherId;
        this.productId      = productId;
        this.productName    = productName;
        this.quantity       = quantity;
        this.totalPrice     = totalPrice;
        this.paymentStatus  = paymentStatus;
        this.approvedBy     = approvedBy;
        this.approvalStatus = approvalStatus;
        this.proofImage     = proofImage;
        this.purchaseType   = purchaseType;
        this.paymentMethod  = paymentMethod;
        this.stallName      = stallName;
        // No parameter sets orderStatus; each order built here starts as "pending" until
        // setOrderStatus changes it.
        this.orderStatus    = "pending";
        this.timestamp      = timestamp;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public String getApprovedBy() {
        return approvedBy;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDispatcherId() {
        return dispatcherId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProofImage() {
        return proofImage;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getStallName() {
        return stallName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    /**
     * Each setter pairs with a getter of the same property name, which is how Firebase class
     * mapping matches stored children to fields on read.
     */
    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDispatcherId(String dispatcherId) {
        this.dispatcherId = dispatcherId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The activity calls this with "completed" only after its database write succeeds, so the
     * local copy then agrees with the stored value.
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProofImage(String proofImage) {
        this.proofImage = proofImage;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setStallName(String stallName) {
        this.stallName = stallName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }
}
