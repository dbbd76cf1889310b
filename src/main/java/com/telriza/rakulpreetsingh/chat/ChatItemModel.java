/*
 * Mutable chat message whose identity is only its text and time. Name, type, sent and expand can
 * change without affecting lookups in lists or hash sets.
 */
package com.telriza.rakulpreetsingh.chat;

/**
 * One chat message. Two messages are equal when their text and time are, which is how the
 * server's acknowledgement finds the message that was sent.
 */
public class ChatItemModel {
    private String text;
    private String name;
    private String type;
    private long time;
    private boolean sent;
    private boolean expand;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        // Changing sent leaves equals and hashCode as they were, so a message can be marked sent
        // while it sits in a hashed collection.
        this.sent = sent;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatItemModel)) {
            return false;
        }
        ChatItemModel other = (ChatItemModel) o;
        // Example: two messages with text "hi" and time 1000 are equal even if only one is sent. A
        // null text equals only another null text at the same time.
        return time == other.time && (text == null ? other.text == null : text.equals(other.text));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal messages always hash alike. With a
        // null text and time 1000 it gives 0 * 31 + 1000 = 1000.
        return 31 * (text == null ? 0 : text.hashCode()) + Long.valueOf(time).hashCode();
    }
}
