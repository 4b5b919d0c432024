/*
 * Maps the two conversation kinds to the integer codes 0 and 1 and back, and names the keys under
 * which a type is stored.
 */
package com.dalvatix.lincom.chat.model;

/**
 * 会话类型
 */
public enum ConversationType {
    Single(0), Group(1);

    public static final String TYPE_KEY = "type";
    public static final String ATTR_TYPE_KEY = "attr." + TYPE_KEY;

    int value;

    private ConversationType(int value) {
        this.value = value;
    }

    public static ConversationType fromInt(int value) {
        // Codes 0 and 1 index values() in declaration order; 2 or higher maps to Group.
        if (value < 2) {
            return values()[value];
        } else {
            return Group;
        }
    }

    public int getValue() {
        return value;
    }
}
