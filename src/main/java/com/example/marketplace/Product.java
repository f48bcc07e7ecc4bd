/*
 * A mutable record for one marketplace listing: item details, price and stock, the dispatcher and
 * stall it belongs to, Base64 image text, a status, and approval, delivery and rejection details.
 * Every timestamp is stored as a raw Object, exactly as assigned, and its getter turns it into a
 * long through toLong each time it is read. The full constructor fills the core listing fields
 * only, so the approval, creator, delivery, rejection and stall-id fields declared at the end of
 * the class are set only through their setters.
 */
package com.example.marketplace;

public class Product {

    private String id;
    private String category;
    private String productName;
    /**
     * Stored as given, with no rounding or range check.
     */
    private double price;
    private String pricingType;
    /**
     * Whole units only; nothing here stops a negative value.
     */
    private int stock;
    private String unit;
    private String dispatcherId;

    private String stallName;
    private String dispatcherName;

    /**
     * Kept as encoded text; nothing in this class decodes it.
     */
    private String imageBase64;
    private String status;

    // Time values are kept as Object and converted manually
    private Object scheduledTime;
    private Object createdAt;
    private Object updatedAt;

    private String addedDate;

    private String purchaseType;

    /**
     * Leaves every String and Object field null, price at 0.0 and stock at 0.
     */
    public Product() {
    }

    /**
     * The fields declared after the accessors aren't parameters here, so they stay null until
     * their setters are called.
     */
    public Product(String id, String category, String productName,
                   double price, String pricingType, int stock, String unit, String dispatcherId, String stallName, String dispatcherName, String imageBase64,
                   String status, Object scheduledTime, Object createdAt, Object updatedAt, String addedDate, String purchaseType) {
        this.id = id;
        this.category = category;
        this.productName = productName;
        this.price = price;
        this.pricingType = pricingType;
        this.stock = stock;
        this.unit = unit;
        this.dispatcherId = dispatcherId;
        this.stallName = stallName;
        this.dispatcherName = dispatcherName;
        this.imageBase64 = imageBase64;
        this.status = status;
        this.scheduledTime = scheduledTime;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.addedDate = addedDate;
        this.purchaseType = purchaseType;
    }

    // Converts a stored value to long; 0 when missing, unparseable or of another type
    private long toLong(Object value) {
        if (value == null) return 0L;

        // Checks run in order and only Long, Integer, Double and String are converted, so any
        // other type, such as Float or Short, falls through to 0.
        if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof Integer) {
            return ((Integer) value).longValue();
        } else if (value instanceof Double) {
            // Narrowing drops the fraction toward zero (2.9 becomes 2, -2.9 becomes -2), NaN
            // becomes 0, and values beyond the long range clamp to Long.MAX_VALUE or
            // Long.MIN_VALUE.
            return ((Double) value).longValue();
        } else if (value instanceof String) {
            try {
                // Accepts only an optional sign followed by digits, so "1700000000000" parses
                // while "12.5" and " 42" throw and give 0.
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    // Getters
    public String getAddedDate() { return addedDate; }
    public String getApproval_status() { return approval_status; }
    /**
     * Each timestamp getter returns 0 both for an unset field and for an unconvertible value, so a
     * caller can't tell these apart from a stored 0.
     */
    public long getApprovedAt() { return toLong(approvedAt); }
    public String getApprovedBy() { return approvedBy; }
    public String getApprovedByName() { return approvedByName; }
    public String getCategory() { return category; }
    public long getCreatedAt() { return toLong(createdAt); }
    public String getCreatedBy() { return createdBy; }
    public String getCreatedByName() { return createdByName; }
    public String getCreatedByRole() { return createdByRole; }
    public long getDeliveredAt() { return toLong(deliveredAt); }
    public String getDeliveredBy() { return deliveredBy; }
    public String getDelivery_status() { return delivery_status; }
    public String getDidNotArriveReason() { return didNotArriveReason; }
    public String getDispatcherId() { return dispatcherId; }
    public String getDispatcherName() { return dispatcherName; }
    public String getId() { return id; }
    public String getImageBase64() { return imageBase64; }
    public double getPrice() { return price; }
    public String getPricingType() { return pricingType; }
    public String getProductName() { return productName; }
    public String getPurchaseType() { return purchaseType; }
    public long getRejectedAt() { return toLong(rejectedAt); }
    public String getRejectedBy() { return rejectedBy; }
    /**
     * Takes the same conversion path as the other timestamps, e.g. a stored Double 1.5 reads back
     * as 1.
     */
    public long getScheduledTime() { return toLong(scheduledTime); }
    public String getStallId() { return stallId; }
    public String getStallName() { return stallName; }
    public String getStallNumber() { return stallNumber; }
    public String getStatus() { return status; }
    public int getStock() { return stock; }
    public String getUnit() { return unit; }
    public long getUpdatedAt() { return toLong(updatedAt); }

    // Setters
    public void setAddedDate(String addedDate) { this.addedDate = addedDate; }
    public void setApproval_status(String approval_status) { this.approval_status = approval_status; }
    /**
     * Any Object is accepted, and its type is only looked at when the matching getter converts it.
     */
    public void setApprovedAt(Object approvedAt) { this.approvedAt = approvedAt; }
    public void setApprovedBy(String approvedBy) { this.approvedBy = approvedBy; }
    public void setApprovedByName(String approvedByName) { this.approvedByName = approvedByName; }
    public void setCategory(String category) { this.category = category; }
    public void setCreatedAt(Object createdAt) { this.createdAt = createdAt; }
    public void setCreatedBy(String createdBy) { this.createdBy = createdBy; }
    public void setCreatedByName(String createdByName) { this.createdByName = createdByName; }
    public void setCreatedByRole(String createdByRole) { this.createdByRole = createdByRole; }
    public void setDeliveredAt(Object deliveredAt) { this.deliveredAt = deliveredAt; }
    public void setDeliveredBy(String deliveredBy) { this.deliveredBy = deliveredBy; }
    public void setDelivery_status(String delivery_status) { this.delivery_status = delivery_status; }
    public void setDidNotArriveReason(String didNotArriveReason) { this.didNotArriveReason = didNotArriveReason; }
    public void setDispatcherId(String dispatcherId) { this.dispatcherId = dispatcherId; }
    public void setDispatcherName(String dispatcherName) { this.dispatcherName = dispatcherName; }
    public void setId(String id) { this.id = id; }
    public void setImageBase64(String imageBase64) { this.imageBase64 = imageBase64; }
    public void setPrice(double price) { this.price = price; }
    public void setPricingType(String pricingType) { this.pricingType = pricingType; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setPurchaseType(String purchaseType) { this.purchaseType = purchaseType; }
    public void setRejectedAt(Object rejectedAt) { this.rejectedAt = rejectedAt; }
    public void setRejectedBy(String rejectedBy) { this.rejectedBy = rejectedBy; }
    public void setScheduledTime(Object scheduledTime) { this.scheduledTime = scheduledTime; }
    public void setStallId(String stallId) { this.stallId = stallId; }
    public void setStallName(String stallName) { this.stallName = stallName; }
    public void setStallNumber(String stallNumber) { this.stallNumber = stallNumber; }
    public void setStatus(String status) { this.status = status; }
    public void setStock(int stock) { this.stock = stock; }
    public void setUnit(String unit) { this.unit = unit; }
    public void setUpdatedAt(Object updatedAt) { this.updatedAt = updatedAt; }


    /**
     * Declared below the accessors, which Java allows; none of these fields is a constructor
     * parameter.
     */
    private String approval_status;
    private Object approvedAt;
    private String approvedBy;
    private String approvedByName;

    private String createdBy;
    private String createdByName;
    private String createdByRole;

    private Object deliveredAt;
    private String deliveredBy;
    private String delivery_status;

    private String didNotArriveReason;

    private Object rejectedAt;
    private String rejectedBy;

    private String stallId;
    private String stallNumber;
}
