/*
 * Value object for one chat message, written to and read back from Firebase. The four-argument
 * constructor makes a text message and the five-argument one a photo message, and each leaves the
 * other kind's content field null.
 */
package com.example.marketplace;

/**
 * One message under chats/<chatId>/messages in the Realtime Database. A photo message keeps its
 * Base64 JPEG in imageBase64 and has no text, so ChatListActivity, which reads only text, keeps the
 * inbox preview ChatActivity wrote for it. Firebase fills the fields through their getters'
 * property names.
 */
public class ChatMessage {

    private String messageId;
    private String senderId;
    private String text;
    private String imageBase64;
    private long timestamp;
    /**
     * Exposed through isImage(), so Firebase maps it under the property name image. It stays false
     * for every text message.
     */
    private boolean image;

    /**
     * Required by Firebase to map a stored message back to this class.
     */
    public ChatMessage() {}

    /**
     * Leaves imageBase64 null and image false.
     */
    public ChatMessage(String messageId, String senderId, String text, long timestamp) {
        this.messageId = messageId;
        this.senderId = senderId;
        this.text = text;
        this.timestamp = timestamp;
    }

    public ChatMessage(String messageId, String senderId, String imageBase64, long timestamp, boolean isImage) {
        this.messageId = messageId;
        this.senderId = senderId;
        this.imageBase64 = imageBase64;
        this.timestamp = timestamp;
        this.image = isImage;
    }

    public String getMessageId() { return messageId; }
    public String getSenderId() { return senderId; }
    public String getText() { return text; }
    public String getImageBase64() { return imageBase64; }
    /**
     * Epoch milliseconds, which ChatAdapter wraps in a Date to format.
     */
    public long getTimestamp() { return timestamp; }
    public boolean isImage() { return image; }
}
