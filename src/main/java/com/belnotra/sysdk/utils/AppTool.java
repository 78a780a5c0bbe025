package com.belnotra.sysdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AppTool {

    public static boolean checkApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;

        try {
            // Flags 0 asks only whether the package is installed; a missing package is reported as
            // false rather than thrown.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context paramContext) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) paramContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        MessageDigest localMessageDigest;
        //手机硬件信息
        String CPU_ABI = Build.BOARD;
        String SerialNo = Build.BRAND;
        String Android_SDK = Build.CPU_ABI;
        String Displays = Build.DEVICE;
        String Finger = Build.DISPLAY;
        String version = Build.HOST;
        String android_hard = Build.ID;
        String mProduct = Build.MANUFACTURER;
        String mBrand = Build.MODEL;
        String mModel = Build.PRODUCT;
        String box = Build.TAGS;
        String mdate = Build.TYPE;
        String fp = Build.USER;
        // Each Build field contributes only the last digit of its length, so the prefix is "35"
        // plus 13 digits, 15 characters in all; for example, a BRAND of length 7 adds "7".
        String registration = "35" + CPU_ABI.length() % 10 + SerialNo.length() % 10 + Android_SDK.length() % 10 + Displays.length() % 10
                + Finger.length() % 10 + version.length() % 10 + android_hard.length() % 10 +
                mProduct.length() % 10 + mBrand.length() % 10 + mModel.length() % 10 + box.length() % 10 + mdate.length() % 10 + fp.length() % 10;
        String realId;

        // From O onward the ANDROID_ID key is read through Settings.System rather than
        // Settings.Secure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            realId = Settings.System.getString(paramContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            realId = Settings.Secure.getString(paramContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // A null IMEI, whether denied or unavailable, becomes the text "null", so the hash input
        // still has a fixed shape.
        StringBuilder myBuilder = new StringBuilder(String.valueOf(imei));
        myBuilder.append(registration);
        myBuilder.append(realId);

        try {
            localMessageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
            localMessageDigest = null;
            localNoSuchAlgorithmException.printStackTrace();
        }

        String str1 = myBuilder.toString();
        // If MD5 were unavailable the digest would be null here and this would throw; update is
        // given str1.length() chars as a byte count, which differs from the byte array length once
        // the text has multi-byte characters.
        localMessageDigest.update(str1.getBytes(), 0, str1.length());
        byte[] arrayOfByte = localMessageDigest.digest();
        String str2 = "";
        // The loop only exits through the return, once all 16 digest bytes are appended, giving 32
        // uppercase hex characters.
        for (int i = 0; ; i++) {
            if (i >= arrayOfByte.length)
                return str2.toUpperCase();
            // The mask turns the signed byte into 0..255; values up to 15 get a leading zero so
            // each byte is exactly two hex digits.
            int j = 0xFF & arrayOfByte[i];
            if (j <= 15)
                str2 = str2 + "0";
            str2 = str2 + Integer.toHexString(j);
        }
    }

    /**
     * 获取设备品牌名称
     */
    public static String getDeviceBrandName() {
        return Build.MANUFACTURER.replaceAll(" ", ""); // 厂商
    }

    /** 获取设备型号 */


    public static String getDeviceModel() {
        String deviceName = Build.MODEL;
            // A model made only of ideographic spaces or plus signs counts as empty and becomes
            // "未知"; otherwise ordinary spaces and plus signs are stripped.
            if (TextUtils.isEmpty(deviceName.replaceAll("\u3000", "").
                    replaceAll("\\+", ""))){
                deviceName="未知";
            }else {
                deviceName = deviceName.replaceAll(" ", "").
                        replaceAll("\\+", "");
            }
           return deviceName;

    }

    /** 获取设备name */
    public static String getDeviceName() {
        String deviceBrand = Build.BRAND;
            // Same rule as getDeviceModel, applied to the brand.
            if (TextUtils.isEmpty(deviceBrand.replaceAll("\u3000", "").
                    replaceAll("\\+", ""))){
                deviceBrand="未知";
            }else {
                deviceBrand = deviceBrand.replaceAll(" ", "").
                        replaceAll("\\+", "");
            }
          return deviceBrand;

    }

    /**
     * 获取IMEI
     */
    @SuppressLint("HardwareIds")
    public static String getImei(Activity context) {
        // A cached value wins; any freshly obtained value, even empty, is written back so later
        // calls skip the telephony lookup.
        String deviceId = PreferencesHelper.getImei();
        //1.从本地存储中获取
        if (!TextUtils.isEmpty(deviceId)) {
            Log.i("getImei", "PreferencesHelper" + deviceId);
        } else {
            try {
                TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyMgr == null) {

                    deviceId = GetDeviceId.getDeviceId(context);
                    PreferencesHelper.setImei( deviceId);
                    Log.i("getImei", "getDeviceId" +deviceId);
                } else {
                    deviceId = telephonyMgr.getDeviceId();
                    //2.如果返回为空换一种方式获取
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = GetDeviceId.getDeviceId(context);
                        Log.i("getImei", "getDeviceId2:" + deviceId);
                    }
                    PreferencesHelper.setImei(deviceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                deviceId = GetDeviceId.getDeviceId(context);
                Log.i("getImei", "getDeviceId3:" + deviceId);
                PreferencesHelper.setImei(deviceId);
            }
        }
        return deviceId;
    }

    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        // Stays 0 if this app's own package cannot be looked up.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_INSTRUMENTATION).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * 获取当前应用的版本名称
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_INSTRUMENTATION).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Splits on one char. Consecutive or leading separators yield empty items, while a trailing
     * separator yields none; for example, "a,,b," gives [a, "", b] and "" gives an empty list.
     */
    public static List<String> parser(String paramString, char paramChar) {
        ArrayList<String> localArrayList = new ArrayList<>();
        char[] arrayOfChar = paramString.toCharArray();
        StringBuffer localStringBuffer = new StringBuffer();
        for (int i = 0; i < arrayOfChar.length; i++) {
            if (paramChar == arrayOfChar[i]) {
                localArrayList.add(localStringBuffer.toString());
                localStringBuffer = new StringBuffer();
            } else {
                localStringBuffer.append(arrayOfChar[i]);
            }
        }
        if (localStringBuffer.length() > 0)
            localArrayList.add(localStringBuffer.toString());
        return localArrayList;
    }

    public static void startOtherApp(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NEW_TASK lets this start work from a non-Activity context; an unknown component or missing
     * permission is only logged.
     */
    public static void startOtherApp(Context context, String packageName, String className) {
        Intent intent = new Intent();
        try {
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
