/*
 * Mutable holder for one chat-list row, pairing the chat's last-message summary with details of
 * the other participant. Every field starts unset, as null or 0, and is filled through its setter,
 * so a row can be shown before its name or image arrive.
 */
package com.example.marketplace;

/**
 * One row of the chat list, built by ChatListActivity from userInbox/<uid>/<chatId>. The name and
 * profile image are filled in later by the Firestore lookups.
 */
public class ChatInbox {

    private String chatId;
    private String otherUserId;
    private String otherUserName;
    private String otherUserRole;
    private String stallName;
    private String lastMessage;
    private String lastMessageSenderId;
    /**
     * Holds whatever string the builder passes; this class does not tell a URL from Base64 data.
     */
    private String profileImage;
    /**
     * Time of the last message as given by the builder; a row that is never given one keeps 0.
     */
    private long lastTimestamp;
    /**
     * Starts at 0 and holds only what the builder sets; nothing in this class counts messages.
     */
    private int unreadCount;

    public String getChatId() { return chatId; }
    public String getOtherUserId() { return otherUserId; }
    public String getOtherUserName() { return otherUserName; }
    public String getOtherUserRole() { return otherUserRole; }
    public String getStallName() { return stallName; }
    public String getLastMessage() { return lastMessage; }
    public String getLastMessageSenderId() { return lastMessageSenderId; }
    public String getProfileImage() { return profileImage; }
    public long getLastTimestamp() { return lastTimestamp; }
    public int getUnreadCount() { return unreadCount; }

    public void setChatId(String chatId) { this.chatId = chatId; }
    public void setOtherUserId(String otherUserId) { this.otherUserId = otherUserId; }
    public void setOtherUserName(String otherUserName) { this.otherUserName = otherUserName; }
    public void setOtherUserRole(String otherUserRole) { this.otherUserRole = otherUserRole; }
    public void setStallName(String stallName) { this.stallName = stallName; }
    public void setLastMessage(String lastMessage) { this.lastMessage = lastMessage; }
    public void setLastMessageSenderId(String lastMessageSenderId) { this.lastMessageSenderId = lastMessageSenderId; }
    public void setProfileImage(String profileImage) { this.profileImage = profileImage; }
    public void setLastTimestamp(long lastTimestamp) { this.lastTimestamp = lastTimestamp; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
}
