/*
 * Chat message content kinds; fromString matches constant names ignoring case, so "image_message"
 * gives IMAGE_MESSAGE, and no match gives null.
 */
package com.allator.pro.apiManager.enums;

public enum MessageType {
    MESSAGE, IMAGE, CONTACT, LOCATION,IMAGE_MESSAGE;

    public static MessageType fromString(String text) {
        for (MessageType messageType : MessageType.values()) {
            if (messageType.name().equalsIgnoreCase(text)) {
                return messageType;
            }
        }
        return null;
    }
}
