/*
 * Static helpers for an Android SDK. They check whether a package is installed, build a hashed
 * device identifier, tidy brand and model strings, get a cached IMEI, read this app's version,
 * split text on a character and launch other apps. The methods share no state among themselves.
 * getImei is the only one that reads and writes a stored value, through PreferencesHelper, so once
 * a non-empty value is saved, later calls return it without asking the phone.
 */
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

    /**
     * A missing package makes getPackageInfo throw NameNotFoundException, which is logged and
     * turned into false.
     */
    public static boolean checkApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;

        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        return packageInfo != null;
    }

    /**
     * Builds a 32-character upper-case hex MD5 of three parts joined in order: the telephony
     * device ID, the 15-digit registration string and the ANDROID_ID setting. A denied or null
     * device ID enters as the text "null", because String.valueOf is given a null reference.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        MessageDigest digest;
        //手机硬件信息
        String board = Build.BOARD;
        String brand = Build.BRAND;
        String cpuAbi = Build.CPU_ABI;
        String device = Build.DEVICE;
        String display = Build.DISPLAY;
        String host = Build.HOST;
        String buildId = Build.ID;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String product = Build.PRODUCT;
        String tags = Build.TAGS;
        String type = Build.TYPE;
        String user = Build.USER;
        // Starts with the literal "35" and appends the last decimal digit of each of the 13 field
        // lengths, so it is always 15 digits. For example, a 7-character BOARD adds 7 and a
        // 12-character MODEL adds 2.
        String registration = "35" + board.length() % 10 + brand.length() % 10 + cpuAbi.length() % 10 + device.length() % 10
                + display.length() % 10 + host.length() % 10 + buildId.length() % 10 +
                manufacturer.length() % 10 + model.length() % 10 + product.length() % 10 + tags.length() % 10 + type.length() % 10 + user.length() % 10;
        String realId;

        // From Android O on, the ANDROID_ID key is read through Settings.System; older versions
        // read it through Settings.Secure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            realId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            realId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        StringBuilder myBuilder = new StringBuilder(String.valueOf(imei));
        myBuilder.append(registration);
        myBuilder.append(realId);

        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            digest = null;
            e.printStackTrace();
        }

        String source = myBuilder.toString();
        // If MD5 were unavailable the digest would be null here and this would throw; update is
        // given source.length() chars as a byte count, which differs from the byte array length once
        // the text has multi-byte characters.
        digest.update(source.getBytes(), 0, source.length());
        byte[] digestBytes = digest.digest();
        String hex = "";
        // Each byte is masked to 0-255 and written as two hex digits, with a zero added for values
        // up to 15 (0x0A becomes "0a"). The loop exits only through the return, once every digest
        // byte is done.
        for (int i = 0; ; i++) {
            if (i >= digestBytes.length)
                return hex.toUpperCase();
            int value = 0xFF & digestBytes[i];
            if (value <= 15)
                hex = hex + "0";
            hex = hex + Integer.toHexString(value);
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
        // Applies getDeviceModel's cleaning and placeholder rule to Build.BRAND.
        String deviceBrand = Build.BRAND;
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
        // A non-empty saved value is returned as is. Otherwise the telephony device ID is tried.
        // GetDeviceId is used instead when the service is missing, the ID is empty or any
        // exception is thrown, and the outcome is saved.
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
                    // An empty result is saved too; since the cached value is then empty, the next
                    // call queries again.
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
        // Stays 0 if this app's own package lookup fails.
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
     * Splits at each separator and keeps empty pieces between adjacent separators. For example,
     * "a,,b," with ',' gives ["a", "", "b"], and an empty text gives an empty list.
     */
    public static List<String> parser(String text, char separator) {
        ArrayList<String> items = new ArrayList<>();
        char[] chars = text.toCharArray();
        StringBuffer current = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            if (separator == chars[i]) {
                items.add(current.toString());
                current = new StringBuffer();
            } else {
                current.append(chars[i]);
            }
        }
        // Only a non-empty tail is added, so a trailing separator leaves no empty last item.
        if (current.length() > 0)
            items.add(current.toString());
        return items;
    }

    /**
     * Failures such as no activity handling the URI are caught and only logged.
     */
    public static void startOtherApp(Context context, String uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NEW_TASK lets a non-Activity context start the component. A missing package or class is
     * logged and swallowed.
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
