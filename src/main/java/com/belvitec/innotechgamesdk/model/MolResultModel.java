package com.belvitec.innotechgamesdk.model;

/**
 * The MOL payment receipt sent to the server.
 */
public class MolResultModel {
    private String paymentId;

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }
}
