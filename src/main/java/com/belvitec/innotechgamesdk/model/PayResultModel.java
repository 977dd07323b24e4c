/*
 * Holds the result of a payment as four text fields: amount, currency, order id and partner order
 * id, each with a getter and setter. Implementing Serializable lets the whole object be written
 * out with Java serialization, since all its fields are Strings.
 */
package com.belvitec.innotechgamesdk.model;

import java.io.Serializable;

public class PayResultModel implements Serializable {
    private String amount;
    private String currency;
    private String orderid;
    private String partner_orderid;

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPartner_orderid() {
        return partner_orderid;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPartner_orderid(String partner_orderid) {
        this.partner_orderid = partner_orderid;
    }
}
