/*
 * Holds one auction listing, with a no-argument constructor and a getter and setter per field, in
 * the shape reflection-based mappers such as Firebase's expect. Most fields are stored and
 * returned unchanged. createdAt and updatedAt are kept as raw Objects and turned into epoch-style
 * longs only when read, through toLong. So numbers or numeric strings in those two fields read the
 * same way, while unreadable values read as 0.
 */
package com.example.marketplace;

public class Bid {
    private String category;
    /**
     * Typed Object so whatever value the source holds is accepted; callers read it as a long
     * through getCreatedAt.
     */
    private Object createdAt;
    private double currentBid;
    private String dispatcherId;
    private String dispatcherName;
    private boolean endNotified;
    /**
     * endTime and startTime are plain longs, so they get none of the string or floating-point
     * leniency that createdAt and updatedAt have.
     */
    private long endTime;
    private String imageBase64;
    private String imageUrl;
    private double increment;
    private String productId;
    private String productName;
    private int quantity;
    private String stallId;
    private String stallName;
    private long startTime;
    private double startingPrice;
    private String status;
    private int totalBids;
    private String unit;
    private Object updatedAt;
    private String winnerId;
    private String winnerName;

    /**
     * Reflection-based mappers build the object through this constructor and then fill it with the
     * setters.
     */
    public Bid() {}

    // Accepts numeric or string timestamps; anything else yields 0
    private long toLong(Object value) {
        if (value == null) return 0;
        if (value instanceof Long) return (Long) value;
        if (value instanceof Integer) return ((Integer) value).longValue();
        // Doubles are truncated toward zero, for example 12.9 becomes 12.
        if (value instanceof Double) return ((Double) value).longValue();
        if (value instanceof String) {
            try {
                // Only whole-number text parses: "1700" gives 1700, while "12.5" or an empty
                // string throws and reads as 0.
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        // Other numeric wrappers such as Float or Short are not matched above and also read as 0.
        return 0;
    }

    public String getCategory() { return category; }
    /**
     * Converts on every call and leaves the stored Object as it is, so a later setter call can
     * still replace it with any type.
     */
    public long getCreatedAt() { return toLong(createdAt); }
    public double getCurrentBid() { return currentBid; }
    public String getDispatcherId() { return dispatcherId; }
    public String getDispatcherName() { return dispatcherName; }
    public long getEndTime() { return endTime; }
    public String getImageBase64() { return imageBase64; }
    public String getImageUrl() { return imageUrl; }
    public double getIncrement() { return increment; }
    public String getProductId() { return productId; }
    public String getProductName() { return productName; }
    public int getQuantity() { return quantity; }
    public String getStallId() { return stallId; }
    public String getStallName() { return stallName; }
    public long getStartTime() { return startTime; }
    public double getStartingPrice() { return startingPrice; }
    public String getStatus() { return status; }
    public int getTotalBids() { return totalBids; }
    public String getUnit() { return unit; }
    public long getUpdatedAt() { return toLong(updatedAt); }
    public String getWinnerId() { return winnerId; }
    public String getWinnerName() { return winnerName; }
    /**
     * Boolean getter in is-form, paired with setEndNotified.
     */
    public boolean isEndNotified() { return endNotified; }

    public void setCategory(String category) { this.category = category; }
    public void setCreatedAt(Object createdAt) { this.createdAt = createdAt; } // ✅ store Object
    public void setCurrentBid(double currentBid) { this.currentBid = currentBid; }
    public void setDispatcherId(String dispatcherId) { this.dispatcherId = dispatcherId; }
    public void setDispatcherName(String dispatcherName) { this.dispatcherName = dispatcherName; }
    public void setEndNotified(boolean endNotified) { this.endNotified = endNotified; }
    public void setEndTime(long endTime) { this.endTime = endTime; }
    public void setImageBase64(String imageBase64) { this.imageBase64 = imageBase64; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setIncrement(double increment) { this.increment = increment; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public void setStallId(String stallId) { this.stallId = stallId; }
    public void setStallName(String stallName) { this.stallName = stallName; }
    public void setStartTime(long startTime) { this.startTime = startTime; }
    public void setStartingPrice(double startingPrice) { this.startingPrice = startingPrice; }
    public void setStatus(String status) { this.status = status; }
    public void setTotalBids(int totalBids) { this.totalBids = totalBids; }
    public void setUnit(String unit) { this.unit = unit; }
    public void setUpdatedAt(Object updatedAt) { this.updatedAt = updatedAt; } // ✅ store Object
    public void setWinnerId(String winnerId) { this.winnerId = winnerId; }
    public void setWinnerName(String winnerName) { this.winnerName = winnerName; }
}
