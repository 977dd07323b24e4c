/*
 * Describes one purchase order as a record type built on the project's SugarRecord class. The map
 * constructor combines session values with per-order values: game, server and role ids come from
 * the CommonExtraModel instance, the uid from the logged-in user model, and the remaining fields
 * from the given map by key. The no-argument constructor leaves every field declared here null.
 */
package com.belvitec.innotechgamesdk.model;

import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.orm.SugarRecord;

import java.util.Map;

public class FillOrdersModel extends SugarRecord {
    String gameid;
    String serverid;
    String uid;
    String roleid;
    String rolename;

    public String getCommon() {
        return common;
    }

    public void setCommon(String common) {
        this.common = common;
    }

    String common;

    public String getData_signature() {
        return data_signature;
    }

    public void setData_signature(String data_signature) {
        this.data_signature = data_signature;
    }

    public String getGameid() {
        return gameid;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPartner_orderid() {
        return partner_orderid;
    }

    public String getPurchase_data() {
        return purchase_data;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getUid() {
        return uid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setPartner_orderid(String partner_orderid) {
        this.partner_orderid = partner_orderid;
    }

    public void setPurchase_data(String purchase_data) {
        this.purchase_data = purchase_data;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    String orderid;
    String partner_orderid;
    String purchase_data;

    String data_signature;

    public FillOrdersModel() {
    }

    public FillOrdersModel(Map<String, String> orderinfo) {
        this.gameid = CommonExtraModel.getInstance().getGameid();
        this.serverid = CommonExtraModel.getInstance().getServerid();
        // When no user model is set, uid keeps its default null instead of failing.
        if (ConstantsValues.userModel != null)
            this.uid = ConstantsValues.userModel.getUid();
        // Appending an empty string turns whatever getRoleid returns into text, so a role id of 42
        // is stored as "42".
        this.roleid = CommonExtraModel.getInstance().getRoleid() + "";
        // Keys must match exactly, and a key missing from the map leaves its field null; for
        // example, a map without "data_signature" yields a null signature.
        this.common = orderinfo.get("common");
        this.rolename = orderinfo.get("rolename");
        this.orderid = orderinfo.get("orderid");
        this.partner_orderid = orderinfo.get("partner_orderid");
        this.purchase_data = orderinfo.get("purchase_data");
        this.data_signature = orderinfo.get("data_signature");
    }
}
