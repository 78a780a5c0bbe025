package com.obmebex.sdkall.entity;

/** The order the server created for a payment. */
public class ChargeResult {
    /**
     * Plain holder; both fields may be null.
     */
    public String orderId;
    public String goodsDesc;

    @Override
    public String toString() {
        return "ChargeResult{orderId=" + orderId + ", goodsDesc=" + goodsDesc + "}";
    }
}
