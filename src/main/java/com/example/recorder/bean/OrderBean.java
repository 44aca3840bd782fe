/*
 * Carries one order string, read and written through a public field or bean accessors.
 */
package com.example.recorder.bean;

public class OrderBean {

    /**
     * The Alipay order string.
     */
    public String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
