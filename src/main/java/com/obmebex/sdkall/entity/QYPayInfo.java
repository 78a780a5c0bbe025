/*
 * A mutable bean with one getter and one setter per field, which the game passes to QYManager.pay.
 * It has the payDataFromJs fields under the same names, with cpOrderId in place of outOrderid, and
 * adds noticeUrl, payType and moreCharge. Unset ints read 0 and unset strings read null.
 */
package com.obmebex.sdkall.entity;

/** A payment the game asks for. */
public class QYPayInfo {
    private String cpOrderId;
    private String roleId;
    private String roleName;
    private String callBackStr;
    private String productId;
    /**
     * money, payType, moreCharge and rate are ints and read 0 until they are set.
     */
    private int money;
    private String noticeUrl;
    private int payType;
    private int moreCharge;
    private String productName;
    private int rate;
    private String gameGold;
    private String exStr;

    public String getCpOrderId() {
        return cpOrderId;
    }

    /**
     * Setters store values as given, with no check for null, empty or negative input.
     */
    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getCallBackStr() {
        return callBackStr;
    }

    public void setCallBackStr(String callBackStr) {
        this.callBackStr = callBackStr;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getMoreCharge() {
        return moreCharge;
    }

    public void setMoreCharge(int moreCharge) {
        this.moreCharge = moreCharge;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getGameGold() {
        return gameGold;
    }

    public void setGameGold(String gameGold) {
        this.gameGold = gameGold;
    }

    public String getExStr() {
        return exStr;
    }

    public void setExStr(String exStr) {
        this.exStr = exStr;
    }

    @Override
    public String toString() {
        // Lists all thirteen fields, and null fields print as "null".
        return "QYPayInfo{cpOrderId=" + cpOrderId + ", roleId=" + roleId + ", roleName=" + roleName + ", callBackStr=" + callBackStr + ", productId=" + productId + ", money=" + money + ", noticeUrl=" + noticeUrl + ", payType=" + payType + ", moreCharge=" + moreCharge + ", productName=" + productName + ", rate=" + rate + ", gameGold=" + gameGold + ", exStr=" + exStr + "}";
    }
}
