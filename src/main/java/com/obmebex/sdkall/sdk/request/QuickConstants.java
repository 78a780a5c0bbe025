/*
 * Holds the version and platform id that QuickRequest reports, and the product code and key passed
 * to Sdk.init.
 */
package com.obmebex.sdkall.sdk.request;

public class QuickConstants {
    public static final String sdk_version = "2.7.2";
    public static final String sdk_platform = "500005";

    public static String productCode = "YOUR_PRODUCT_CODE";
    public static String productKey = "YOUR_PRODUCT_KEY";
}
