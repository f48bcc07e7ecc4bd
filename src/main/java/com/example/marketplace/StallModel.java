package com.example.marketplace;

/**
 * Firestore's toObject fills this through the implicit no-arg constructor and the setters, and
 * dispatcherId, which has only a getter, through its field. stallId is not a document field and is
 * set afterwards from the document ID.
 */
public class StallModel {
    private String stallName;
    private String stallId;        // Document ID in Firestore
    private String dispatcherName; // Name of the dispatcher
    private String dispatcherId;   // Dispatcher's ID

    public String getStallName() { return stallName; }
    public String getStallId() { return stallId; }
    public String getDispatcherName() { return dispatcherName; }
    public String getDispatcherId() { return dispatcherId; }

    public void setStallName(String stallName) { this.stallName = stallName; }
    public void setStallId(String stallId) { this.stallId = stallId; }
    public void setDispatcherName(String dispatcherName) { this.dispatcherName = dispatcherName; }
}
