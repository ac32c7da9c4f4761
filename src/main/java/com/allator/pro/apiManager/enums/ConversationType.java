/*
 * Conversation kinds; fromString turns text such as "group_chat" into GROUP_CHAT by
 * case-insensitive name match and returns null otherwise.
 */
package com.allator.pro.apiManager.enums;

public enum ConversationType {
    CHAT, GROUP_CHAT, REQUEST_CHAT;

    public static ConversationType fromString(String text) {
        for (ConversationType con : ConversationType.values()) {
            if (con.name().equalsIgnoreCase(text)) {
                return con;
            }
        }

        return null;
    }

}
