/*
 * Carries the parameters of one payment request, such as amount, currency, order id, product and
 * role name, through plain getters and setters, with one defaulting rule on the product unit.
 */
package com.belvitec.innotechgamesdk.model;

public class PayParamsModel {
    private double amount;
    private String currency;
    private String cp_orderid;
    private String productId;
    private String roleName;
    private int productCount;
    private int productUnit;

    public double getAmount() {
        return amount;
    }

    public String getCp_orderid() {
        return cp_orderid;
    }

    public String getCurrency() {
        return currency;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * A unit left unset, or set to 0, reads back as 1, so callers never see a zero unit. Any other
     * value, including a negative one, is returned as stored; for example, 3 stays 3.
     */
    public int getProductUnit() {
        return productUnit == 0 ? 1 : productUnit;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCp_orderid(String cp_orderid) {
        this.cp_orderid = cp_orderid;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductUnit(int productUnit) {
        this.productUnit = productUnit;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
