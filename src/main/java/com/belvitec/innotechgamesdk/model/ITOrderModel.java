package com.belvitec.innotechgamesdk.model;

/**
 * An order created by the server.
 */
public class ITOrderModel {
    private String orderid;

    public String getOrderid() {
        return orderid;
    }
}
