/*
 * Enum of certification states, each pairing a display label with an integer index from 0 to 3.
 */
package com.dalvatix.lincom.enumeration;

public enum CertifyStatusEnum {
        AWAIT("待认证", 0),
        UNDER_WAY("认证中", 1),
        SUCCEED("认证成功", 2),
        REFUSE("认证未通过", 3);
    private String name;
    private int index;

    private CertifyStatusEnum(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Linear scan over values() matching on index; returns that constant's label, or null for an
     * unmatched index such as 7.
     */
    public static String getCertify(int index) {
        for (CertifyStatusEnum c : CertifyStatusEnum.values()) {
            if (c.getIndex() == index) {
                return c.name;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes the shared enum constant, so every user of it sees the new label.
     */
    public void setName(String name) {
        this.name = name;
    }

    public  int getIndex() {
        return index;
    }

    public  void setIndex(int index) {
        this.index = index;
    }
}
