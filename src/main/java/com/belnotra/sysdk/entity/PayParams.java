/*
 * Carries the details of one purchase request: server, role and product identifiers and names, an
 * original price and a free-form extension string. Every field is public and also has a plain
 * getter and setter. toJson turns the whole object into a JSON string, which the payment flow
 * writes to its log.
 */
package com.belnotra.sysdk.entity;

import com.google.gson.Gson;

import com.belnotra.sysdk.utils.LogUtils;

import java.io.Serializable;

public class PayParams implements Serializable {

    public String serverID; // 区服ID
    public String serverNAME; // 区服名称
    public String roleID; // 角色ID
    public String roleNAME; // 角色名称
    public String productID; // 道具ID
    public String productNAME; // 道具名称
    public float origPrice; // 原始价格
    public String extension;

    /**
     * Fields default to empty strings rather than null, so Gson's output includes every key even
     * when the caller sets nothing; origPrice defaults to 0.
     */
    public PayParams() {
        this.serverID = "";
        this.serverNAME = "";
        this.roleID = "";
        this.roleNAME = "";
        this.productID = "";
        this.productNAME = "";
        this.origPrice = 0f;
        this.extension = "";
    }

    public String getExtension() {
        return extension;

    }

    public float getOrigPrice() {
        return origPrice;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductNAME() {
        return productNAME;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleNAME() {
        return roleNAME;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerNAME() {
        return serverNAME;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setOrigPrice(float origPrice) {
        this.origPrice = origPrice;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductNAME(String productNAME) {
        this.productNAME = productNAME;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleNAME(String roleNAME) {
        this.roleNAME = roleNAME;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerNAME(String serverNAME) {
        this.serverNAME = serverNAME;
    }

    public String toJson() {
        String json = "";
        try {
            // Gson reads the fields by reflection, so the output keys match the field names as
            // declared, for example serverID and origPrice.
            json = new Gson().toJson(this);
            LogUtils.i("object.toString():" + json);
        } catch (Exception e) {
            LogUtils.i("JSONException:" + e.getMessage());
            e.printStackTrace();
            // On any serialization failure the caller gets an empty string instead of an
            // exception.
            json = "";
        }
        return json;
    }


}
