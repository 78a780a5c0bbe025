/*
 * Holds one payment request from the JS game. It has only getters, so the fields are filled from
 * outside, and any that are absent stay null or 0.
 */
package com.game.t11.bt2;

/** A payment request sent by the JS game. */
class payDataFromJs {
    private String outOrderid;
    private String roleId;
    private String roleName;
    private String callBackStr;
    private String productId;
    /**
     * money and rate are the only int fields, so they read 0 when the JS data leaves them out.
     */
    private int money;
    private String productName;
    private int rate;
    private String gameGold;
    private String exStr;

    public String getOutOrderid() {
        return outOrderid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getCallBackStr() {
        return callBackStr;
    }

    public String getProductId() {
        return productId;
    }

    public int getMoney() {
        return money;
    }

    public String getProductName() {
        return productName;
    }

    public int getRate() {
        return rate;
    }

    public String getGameGold() {
        return gameGold;
    }

    public String getExStr() {
        return exStr;
    }

    @Override
    public String toString() {
        // Prints all ten fields, including callBackStr and exStr, in full.
        return "payDataFromJs{outOrderid=" + outOrderid + ", roleId=" + roleId + ", roleName=" + roleName + ", callBackStr=" + callBackStr + ", productId=" + productId + ", money=" + money + ", productName=" + productName + ", rate=" + rate + ", gameGold=" + gameGold + ", exStr=" + exStr + "}";
    }
}
