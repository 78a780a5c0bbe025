/* Stand-in for the Quick channel SDK, not served by any registry (see QuickSDK.java). */
package com.quicksdk.entity;

public class OrderInfo {
    private String cpOrderID;
    private String goodsName;
    private String goodsDesc;
    private int count;
    private double amount;
    private String goodsID;
    private double price;
    private String extrasParams;

    public void setCpOrderID(String cpOrderID) { this.cpOrderID = cpOrderID; }
    public String getCpOrderID() { return cpOrderID; }
    public void setGoodsName(String goodsName) { this.goodsName = goodsName; }
    public void setGoodsDesc(String goodsDesc) { this.goodsDesc = goodsDesc; }
    public void setCount(int count) { this.count = count; }
    public int getCount() { return count; }
    public void setAmount(double amount) { this.amount = amount; }
    public double getAmount() { return amount; }
    public void setGoodsID(String goodsID) { this.goodsID = goodsID; }
    public String getGoodsID() { return goodsID; }
    public void setPrice(double price) { this.price = price; }
    public double getPrice() { return price; }
    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }
    public String getExtrasParams() { return extrasParams; }

    @Override
    public String toString() {
        return "cpOrderID=" + cpOrderID + " goodsName=" + goodsName + " goodsDesc=" + goodsDesc + " amount=" + amount;
    }
}
