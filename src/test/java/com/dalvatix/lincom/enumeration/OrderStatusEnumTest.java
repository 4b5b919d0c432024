package com.dalvatix.lincom.enumeration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The order states by the server's codes, and the labels the order screen shows for them. */
public class OrderStatusEnumTest {

    @Test
    public void serverCodes() {
        OrderStatusEnum[] inOrder = {OrderStatusEnum.UNACCEPT, OrderStatusEnum.ACCEPT, OrderStatusEnum.REFUSE,
                OrderStatusEnum.VISIT, OrderStatusEnum.CANCEL, OrderStatusEnum.REFUND, OrderStatusEnum.EVALUATE,
                OrderStatusEnum.FINISH};
        for (int code = 0; code < inOrder.length; code++) {
            assertEquals(code, inOrder[code].getIndex());
        }
    }

    @Test
    public void labelsByCode() {
        assertEquals("待接单", OrderStatusEnum.getOrderStatus(0));
        assertEquals("已拒绝", OrderStatusEnum.getOrderStatus(OrderStatusEnum.REFUSE.getIndex()));
        assertEquals("已取消", OrderStatusEnum.getOrderStatus(4));
        assertEquals("已退款", OrderStatusEnum.getOrderStatus(5));
        assertEquals("已评价", OrderStatusEnum.getOrderStatus(6));
        assertEquals("已完成", OrderStatusEnum.getOrderStatus(7));
        assertNull(OrderStatusEnum.getOrderStatus(8));
    }
}
