/*
 * Enum of contact groups, each pairing a display label with an integer index, from -1 for ALL to 5
 * for BLACKLIST.
 */
package com.dalvatix.lincom.enumeration;

public enum GroupEnum {
    ALL("所有", -1),
    PAY("付费客户", 0),
    PRIVATE("私人患者", 1),
    FRIEND("朋友", 2),
    FAMILY("家人", 3),
    OTHERS("其他", 4),
    BLACKLIST("黑名单", 5);
    private String name;
    private int index;

    private GroupEnum(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Remaps 2 and 3 to 4 before scanning, so getGroupName(2) returns the OTHERS label; an index
     * with no constant, such as 9, returns null.
     */
    public static String getGroupName(int index) {
        // 朋友和家人都显示为其他
        switch (index) {
            case 2:
            case 3:
                index = 4;
                break;
            default:
                break;
        }
        for (GroupEnum c : GroupEnum.values()) {
            if (c.getIndex() == index) {
                return c.name;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
