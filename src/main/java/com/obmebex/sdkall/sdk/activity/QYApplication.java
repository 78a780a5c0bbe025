package com.obmebex.sdkall.sdk.activity;

import com.quicksdk.QuickSdkApplication;

/** The game's Application base: the channel SDK's own application. */
public class QYApplication extends QuickSdkApplication {
}
