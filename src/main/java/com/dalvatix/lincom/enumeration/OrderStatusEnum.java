/*
 * Maps the integer order status to its display text, one constant per status.
 */
package com.dalvatix.lincom.enumeration;

public enum OrderStatusEnum {
        UNACCEPT("待接单", 0),
        ACCEPT("已接单", 1),
        REFUSE("已拒绝", 2),
        VISIT("已就诊", 3),
        CANCEL("已取消", 4),
        REFUND("已退款", 5),
        EVALUATE("已评价", 6),
        FINISH("已完成", 7);
    private String name;
    private int index;

    private OrderStatusEnum(String name, int index) {
        this.name = name;
        this.index = index;
    }

    /**
     * Scans every constant for a matching index and returns its display text, so 3 gives "已就诊"; an
     * index with no constant, such as 8, gives null.
     */
    public static String getOrderStatus(int index) {
        for (OrderStatusEnum c : OrderStatusEnum.values()) {
            if (c.getIndex() == index) {
                return c.name;
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }
}
