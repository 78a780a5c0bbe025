/*
 * Extends the SDK's application base class and, after its setup, initializes the RequestInstance
 * singleton with this application.
 */
package com.game.t11.bt2;

import android.util.Log;

import com.obmebex.sdkall.sdk.activity.QYApplication;
import com.obmebex.sdkall.sdk.activity.RequestInstance;

public class MyApplication extends QYApplication {
  @Override
  public void onCreate() {
    super.onCreate();
    RequestInstance.getInstance().initApp(this);
    Log.e("MyApplication","=========>>onCreate()");

  }
}
