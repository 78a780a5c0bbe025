/*
 * Persists SDK settings, login data and per-user notice state in one private SharedPreferences
 * file. init must run first, because every other method dereferences the static sp. Most accessors
 * map a fixed key to a string or boolean, with "" or false as the default. Notice 2 and notice 3
 * state is keyed by the current user's uid from UserHelper, or by an empty uid when no user is
 * stored. Their setters record today as "year-month-day", and the isShowNotice checks parse that
 * back to decide whether to show again, clearing that user's id list once per new day. All writes
 * use apply, so later reads see them at once while disk writes happen asynchronously.
 */
package com.belnotra.sysdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.belnotra.sysdk.database.UserHelper;
import com.belnotra.sysdk.entity.UserInfo;

import java.util.Arrays;

public class PreferencesHelper {
    /**
     * Null until init runs, so calling any other method earlier throws NullPointerException.
     */
    public static SharedPreferences sp;

    public static void init(Activity activity) {
        // The preferences come from the application context, so the handle does not keep the
        // activity alive; MODE_PRIVATE limits the file to this app.
        sp = activity.getApplication().getSharedPreferences("belnotra_game", Context.MODE_PRIVATE);
    }

    public static void setString(String key, String val) {
        sp.edit().putString(key, val).apply();
    }

    public static String getString(String key) {
        // A missing key reads as "", which the date checks below treat as "never recorded".
        return sp.getString(key, "");
    }

    public static void setBoolean(String key, boolean val) {
        sp.edit().putBoolean(key, val).apply();
    }

    public static boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public static void setFirstBoot(boolean isFirstBoot) {
        sp.edit().putBoolean("is_first_boot", isFirstBoot).apply();
    }

    public static boolean isFirstBoot() {
        return sp.getBoolean("is_first_boot", false);
    }

    public static void setAgreePrivate(boolean isAgree) {
        sp.edit().putBoolean("is_agree_private", isAgree).apply();
    }

    public static boolean isAgreePrivate() {
        return sp.getBoolean("is_agree_private", false);
    }

    public static void setImei(String imei) {
        sp.edit().putString("imei", imei).apply();
    }

    public static String getImei() {
        return sp.getString("imei", "");
    }

    public static void setShowNotice1(boolean isShowed) {
        sp.edit().putBoolean("is_show_fanli", isShowed).apply();
    }

    public static boolean isShowNotice1() {
        // Unlike the other boolean flags here, an absent value reads as true.
        return sp.getBoolean("is_show_fanli", true);
    }


    /**
     * This no-argument overload does not touch the "is_show_fanli" flag. It stores today's date
     * under a key scoped to the current uid, which clearShowNotice1 removes.
     */
    public static void setShowNotice1() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        StringBuilder sb = new StringBuilder();
        // The month is zero-based because it comes from Calendar.MONTH, and no part is
        // zero-padded, so the 5th of March is stored as the year followed by "-2-5".
        sb.append(TimeUtils.getCurrentYear() + "").append("-").append(TimeUtils.getCurrentMonth() + "").append("-").append(TimeUtils.getCurrentDay());
        setString("isShowNotice1_" + uid, sb.toString());
    }

    public static void clearShowNotice1() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        // The uid is read at call time, so if the logged-in user changed after the date was set, a
        // different key is removed.
        sp.edit().remove("isShowNotice1_" + uid).apply();
    }

    public static void setShowNotice2() {
        StringBuilder sb = new StringBuilder();
        sb.append(TimeUtils.getCurrentYear() + "").append("-").append(TimeUtils.getCurrentMonth() + "").append("-").append(TimeUtils.getCurrentDay());
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        setString("isShowNotice2_" + uid, sb.toString());
    }

    public static void clearShowNotice2() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        sp.edit().remove("isShowNotice2_" + uid).apply();
    }

    /**
     * Returns true unless a date recorded for this uid is not earlier than today. On the first
     * true result of a new day, it also clears this user's notice 2 id list.
     */
    public static boolean isShowNotice2() {
        boolean toshow = true;
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        // Empty means nothing was recorded for this uid, so toshow stays true.
        String datestr = getString("isShowNotice2_" + uid);
        if (!TextUtils.isEmpty(datestr)) {
            // Parsing expects the format written by setShowNotice2; a non-numeric part makes
            // Integer.parseInt throw NumberFormatException, which is not caught.
            String[] array = datestr.split("-");
            if (array.length >= 3) {
                int year = Integer.parseInt(array[0]);
                int month = Integer.parseInt(array[1]);
                int day = Integer.parseInt(array[2]);
                int localyear = TimeUtils.getCurrentYear();
                int localmonth = TimeUtils.getCurrentMonth();
                int localday = TimeUtils.getCurrentDay();
                // Year, month and day are compared separately, and the notice is hidden only when
                // all three of today's parts are at most the stored ones. Stored Y-2-5 with today
                // Y-2-5 gives false; today Y-2-6 gives true.
                toshow = !(localyear <= year && localmonth <= month && localday <= day);
                if (toshow) {
                    // The once-per-day marker joins year, month and day with no separator, so Y, 2
                    // and 15 give "is_second_day_clear_notice2Y215".
                    boolean isClear = PreferencesHelper.getBoolean("is_second_day_clear_notice2" + localyear + localmonth + localday);
                    Log.i("notice2Ids", "isClear:" + isClear);
                    if (!isClear) {
                        // The clearing runs only when today's marker is absent. It empties this
                        // user's notice 2 id list, so ids gathered on earlier days start over.
                        PreferencesHelper.clearNotice2Ids();
                        Log.i("notice2Ids", PreferencesHelper.getNotice2Ids());
                        // This removes the marker built from the stored date, not from yesterday.
                        // It then sets today's marker so that later calls on the same day skip the
                        // clearing.
                        PreferencesHelper.sp.edit().remove("is_second_day_clear_notice2" + year + month + day).apply();
                        PreferencesHelper.setBoolean("is_second_day_clear_notice2" + localyear + localmonth + localday, true);
                    }
                }
            }
        }
        return toshow;
    }

    public static void setShowNotice3() {
        StringBuilder sb = new StringBuilder();
        sb.append(TimeUtils.getCurrentYear() + "").append("-").append(TimeUtils.getCurrentMonth() + "").append("-").append(TimeUtils.getCurrentDay());
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        setString("isShowNotice3_" + uid, sb.toString());
    }

    public static void clearShowNotice3() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        sp.edit().remove("isShowNotice3_" + uid).apply();
    }


    /**
     * Uses the same date test and once-per-day clearing as isShowNotice2, but with the notice 3
     * keys, the notice 3 id list and no logging.
     */
    public static boolean isShowNotice3() {
        boolean toshow = true;
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        String datestr = getString("isShowNotice3_" + uid);
        if (!TextUtils.isEmpty(datestr)) {
            String[] array = datestr.split("-");
            if (array.length >= 3) {
                int year = Integer.parseInt(array[0]);
                int month = Integer.parseInt(array[1]);
                int day = Integer.parseInt(array[2]);
                int localyear = TimeUtils.getCurrentYear();
                int localmonth = TimeUtils.getCurrentMonth();
                int localday = TimeUtils.getCurrentDay();
                toshow = !(localyear <= year && localmonth <= month && localday <= day);
                if (toshow) {
                    boolean isClear = PreferencesHelper.getBoolean("is_second_day_clear_notice3" + localyear + localmonth + localday);
                    if (!isClear) {
                        PreferencesHelper.clearNotice3Ids();
                        PreferencesHelper.sp.edit().remove("is_second_day_clear_notice3" + year + month + day).apply();
                        PreferencesHelper.setBoolean("is_second_day_clear_notice3" + localyear + localmonth + localday, true);
                    }
                }
            }
        }
        return toshow;
    }

    /**
     * Uses the same date comparison as isShowNotice2, but on one key shared by all users, and it
     * never clears an id list.
     */
    public static boolean isTodayShowInitNotice() {
        boolean toshow = true;
        String datestr = getString("isShowInitNotice");
        if (!TextUtils.isEmpty(datestr)) {
            String[] array = datestr.split("-");
            if (array.length >= 3) {
                int year = Integer.parseInt(array[0]);
                int month = Integer.parseInt(array[1]);
                int day = Integer.parseInt(array[2]);
                int localyear = TimeUtils.getCurrentYear();
                int localmonth = TimeUtils.getCurrentMonth();
                int localday = TimeUtils.getCurrentDay();
                toshow = !(localyear <= year && localmonth <= month && localday <= day);
            }
        }
        return toshow;
    }

    public static void setTodayShowAllInitNoticeTemp() {
        // Writes the same unpadded, zero-based "year-month-day" format as the notice setters,
        // which isTodayShowInitNotice splits on "-".
        setString("isShowInitNotice", TimeUtils.getCurrentYear() + "-" + TimeUtils.getCurrentMonth() + "-" + TimeUtils.getCurrentDay());
    }

    public static void clearTodayShowInitNotice() {
        sp.edit().remove("isShowInitNotice").apply();
    }


    public static String getShowInitNoticeIds() {
        return getString("init_notice_ids");
    }

    public static void setShowInitNoticeIds(String ids) {
        String preids = getString("init_notice_ids");
        String newids = "";
        // The stored string is split on "_" and compared as whole tokens, so a stored "123" does
        // not count as "12". Because the stored value starts empty, the first append gives "_12",
        // whose first token is empty.
        if (!Arrays.asList(preids.split("_")).contains(ids)) {
            newids = preids + "_" + ids;
        } else {
            newids = preids;
        }
        PreferencesHelper.setString("init_notice_ids", newids);
    }

    public static void clearShowInitNoticeIds() {
        sp.edit().remove("init_notice_ids").apply();
    }


    public static String getNotice2Ids() {

        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }

        // There is no separator before the uid: uid "42" reads "notice2_ids42", and with no user
        // the key is just "notice2_ids".
        return getString("notice2_ids" + uid);
    }

    public static void setNotice2Ids(String ids) {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        String preids = getString("notice2_ids" + uid);
        String newids = "";
        // Uses the same whole-token duplicate check as setShowInitNoticeIds, applied to this
        // user's list.
        if (!Arrays.asList(preids.split("_")).contains(ids)) {
            newids = preids + "_" + ids;
        } else {
            newids = preids;
        }
        setString("notice2_ids" + uid, newids);
    }

    public static void clearNotice2Ids() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        sp.edit().remove("notice2_ids" + uid).apply();
    }


    public static String getNotice3Ids() {

        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        // Like getNotice2Ids, the uid is appended directly, so an absent user reads the bare
        // "notice3_ids" key.
        return getString("notice3_ids" + uid);
    }

    public static void setNotice3Ids(String ids) {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        String preids = getString("notice3_ids" + uid);
        String newids = "";
        // Uses the same whole-token duplicate check as setNotice2Ids, on the notice 3 list.
        if (!Arrays.asList(preids.split("_")).contains(ids)) {
            newids = preids + "_" + ids;
        } else {
            newids = preids;
        }
        PreferencesHelper.setString("notice3_ids" + uid, newids);
    }

    public static void clearNotice3Ids() {
        UserInfo userInfo = UserHelper.getUserInfo();
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.getUid();
        }
        // Removes only the list for the uid that is current now; lists stored for other uids stay.
        sp.edit().remove("notice3_ids" + uid).apply();
    }


    public static void setAuthLoginToken(String token) {
        sp.edit().putString("auth_login_token", token).apply();
    }

    public static String getAuthLoginToken() {
        // Returns "" when no token has been stored or after clearAuthLoginToken.
        return sp.getString("auth_login_token", "");
    }

    public static void clearAuthLoginToken() {
        sp.edit().remove("auth_login_token").apply();
    }

    public static void setAuthLoginUserId(String userid) {
        sp.edit().putString("auth_login_user_id", userid).apply();
    }

    public static String getAuthLoginUserId() {
        return sp.getString("auth_login_user_id", "");
    }

    public static void clearAuthLoginUserId() {
        sp.edit().remove("auth_login_user_id").apply();
    }

    /**
     * This key name is not final, but nothing in this class reassigns it.
     */
    private static String USER_ACCOUNT = "account";

    public static void setAccount(String account) {
        sp.edit().putString(USER_ACCOUNT, account).apply();
    }

    public static String getAccount() {
        return sp.getString(USER_ACCOUNT, "");
    }

    private static String USER_PASSWORD = "password";

    public static void setPassword(String password) {
        sp.edit().putString(USER_PASSWORD, password).apply();
    }

    public static String getPassword() {
        return sp.getString(USER_PASSWORD, "");
    }

    private static final String USER_MOBILE = "mobile";

    public static void setMobile(String mobile) {
        sp.edit().putString(USER_MOBILE, mobile).apply();
    }

    public static String getMobile() {
        return sp.getString(USER_MOBILE, "");
    }


}
