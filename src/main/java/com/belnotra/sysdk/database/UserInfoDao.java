/*
 * Stores saved login accounts in one SQLite table keyed by a unique username, with methods that
 * insert, patch, look up, list and prune them. The constructor picks where the database lives: on
 * SDK 30 and above it builds the helper on ContextProvider.context, which must already be
 * attached, and below that on a DatabaseContext that may put the file on external storage. Every
 * method goes through mDataBaseHelper, so none may be called after closeDataBase.
 */
package com.belnotra.sysdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;

import com.belnotra.sysdk.common.java.ContextProvider;
import com.belnotra.sysdk.entity.UserInfoDaoEntity;
import com.belnotra.sysdk.utils.LogUtils;
import com.belnotra.sysdk.utils.Logger;

import java.util.ArrayList;

public class UserInfoDao {

    public static final String TABLE_NAME = "mw_user_info";
    public static final String TOKEN = "token";
    public static final String USERNAME = "username";
    public static final String NICKNAME = "nickname";
    public static final String PASSWORD = "password";
    public static final String MOBILE = "mobile";
    public static final String CREATE_TIME = "crete_time";
    public static final String AVATAR = "avatar";
    public static final String LAST_LOGIN_TIME = "last_login_time";
    public static final String USER_ID = "user_id";
    public static final String CHANNEL_ID = "chanel_id";
    /**
     * username is the only unique column and user_id has none, so lookups by user id can match
     * several rows; every value column is text, so last_login_time compares as a string.
     */
    public static final String CREATE_TABLE_SQL = "create table if not exists " + TABLE_NAME + "(id integer primary key autoincrement,"
            + USERNAME + " text not null," + PASSWORD + " text ," + NICKNAME + " text," + USER_ID + " text," + MOBILE + " text," + TOKEN + " text,"
            + CHANNEL_ID + " text,"+LAST_LOGIN_TIME + " text," + "unique(" + USERNAME + ")" + ");";
    /**
     * Set to null by closeDataBase, after which any call on this instance throws a
     * NullPointerException.
     */
    public MwDataBaseHelper mDataBaseHelper;



    public UserInfoDao(Context context) {
        LogUtils.i("Build.VERSION.SDK_INT:"+Build.VERSION.SDK_INT);
        // On SDK 30 and above the context argument is ignored and the shared Activity is used
        // instead.
        if (Build.VERSION.SDK_INT >= 30) {
            mDataBaseHelper = new MwDataBaseHelper(ContextProvider.context);
        } else {
            DatabaseContext databaseContext = new DatabaseContext(context);
            mDataBaseHelper = new MwDataBaseHelper(databaseContext);
        }
    }

    /**
     * 关闭，数据库
     */
    public void closeDataBase() {
        SQLiteDatabase readableDb = mDataBaseHelper.getReadableDatabase();
        SQLiteDatabase writableDb = mDataBaseHelper.getWritableDatabase();
        if (readableDb.isOpen()) {
            readableDb.close();
        }
        if (writableDb.isOpen()) {
            writableDb.close();
        }
        mDataBaseHelper.close();
        mDataBaseHelper = null;
    }



    // 插入信息
    public void insert(UserInfoDaoEntity u) {
        // Entities without a username are skipped without error, since username is the key every
        // other method matches on.
        if (u == null || TextUtils.isEmpty(u.getUsername())) {
            return;
        }
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();


        // 如果已经存在 就删除
        db.delete(TABLE_NAME, USERNAME + "=" + "?", new String[]{u.getUsername()});

        values.put(USERNAME, u.getUsername());
        values.put(USER_ID, u.getUserid());
        values.put(NICKNAME, u.getNickname());
        values.put(MOBILE, u.getMobile());
        values.put(PASSWORD, u.getPwd());
        values.put(TOKEN, u.getToken());
        values.put(LAST_LOGIN_TIME, u.getLastLoginTime());
        values.put(CHANNEL_ID, u.getChannelId());

        // rowId is -1 when the insert fails; it is only logged, not returned.
        long rowId = db.insert(TABLE_NAME, null, values);
        Logger.i("insert", rowId + "");
        values.clear();
    }

    /**
     * 更新关联的账号信息
     * @param u 账号信息
     */
    public void update(UserInfoDaoEntity u) {
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        if (u == null || TextUtils.isEmpty(u.getUsername())) {
            return;
        }
        ContentValues values = new ContentValues();
        // Only non-empty fields are copied, so an empty or null field keeps its stored value; e.g.
        // an entity with username "a" and token "t" changes only a's token.
        if (!TextUtils.isEmpty(u.getPwd()))
            values.put(PASSWORD, u.getPwd());
        if (!TextUtils.isEmpty(u.getNickname()))
            values.put(NICKNAME, u.getNickname());
        if (!TextUtils.isEmpty(u.getMobile()))
            values.put(MOBILE, u.getMobile());
        if(!TextUtils.isEmpty(u.getUserid()))
            values.put(USER_ID,u.getUserid());
        if (!TextUtils.isEmpty(u.getToken()))
            values.put(TOKEN, u.getToken());
        if (!TextUtils.isEmpty(u.getLastLoginTime()))
            values.put(LAST_LOGIN_TIME, u.getLastLoginTime());
        if(!TextUtils.isEmpty(u.getUsername()))
            values.put(USERNAME,u.getUsername());
        if(!TextUtils.isEmpty(u.getChannelId())){
            values.put(CHANNEL_ID,u.getChannelId());
        }

        // Matches at most one row because username is unique; nothing is created when the name is
        // absent.
        db.update(TABLE_NAME, values, USERNAME + "=?", new String[]{u.getUsername()});
        values.clear();
    }

    /**
     *密码修改，更新相应用户的密码
     * @param userId 用户id
     * @param password 新密码
     */
    public void updatePwd(String userId,String password){
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        // An empty password string is accepted; only a null password or an empty user id returns
        // early.
        if (password == null || TextUtils.isEmpty(userId)) {
            return;
        }
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(userId))
            values.put(PASSWORD, password);

        // Every row sharing this user id gets the new password.
        db.update(TABLE_NAME, values, USER_ID + "=?", new String[]{userId});
        values.clear();
    }

    /**
     *最后登录用户的信息
     * @return 最后一个用户登录信息
     */
    public UserInfoDaoEntity getLastLoginUserInfo() {
        UserInfoDaoEntity userInfoDaoEntity = null;
        ArrayList<UserInfoDaoEntity> userInfoList = getUserInfoList();
        if (userInfoList != null && userInfoList.size() > 0) {

            // Index 0 is the row with the greatest last_login_time as text, e.g. "9" comes before
            // "10"; an empty table gives null.
            userInfoDaoEntity = userInfoList.get(0);
        }
        return userInfoDaoEntity;
    }

    /**
     * 通过用户名获取用户登录信息
     * @param userName 用户名
     * @return 用户登录信息，没有时返回空的实体
     */
    public UserInfoDaoEntity getUserInfoByName(String userName){
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        ArrayList<UserInfoDaoEntity> userInfoDaoEntities = new ArrayList<>();

        // At most one row can match since username is unique; the password column is not copied
        // into the result.
        Cursor cursor = db.query(TABLE_NAME, null, USERNAME + "=?", new String[]{userName}, null, null, null);
        while (cursor.moveToNext()) {
            UserInfoDaoEntity u = new UserInfoDaoEntity();
            u.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));
            u.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
            u.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
            u.setLastLoginTime(cursor.getString(cursor.getColumnIndex(LAST_LOGIN_TIME)));
            u.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
            u.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
            u.setChannelId(cursor.getString(cursor.getColumnIndex(CHANNEL_ID)));
            userInfoDaoEntities.add(u);

        }
        cursor.close();
        UserInfoDaoEntity userInfoDaoEntity = null;
        // A name that is not found yields an empty entity, never null.
        if (userInfoDaoEntities.size() > 0)
            userInfoDaoEntity = userInfoDaoEntities.get(0);
        else {
            userInfoDaoEntity = new UserInfoDaoEntity();
        }

        return userInfoDaoEntity;

    }

    /**
     *  按照时间降序 查询，获取所有的账号
     * @return 所有账号
     */
    public ArrayList<UserInfoDaoEntity> getUserInfoList() {
        SQLiteDatabase db = mDataBaseHelper.getReadableDatabase();
        ArrayList<UserInfoDaoEntity> arrayList = new ArrayList<>();
        // SQLite puts NULL login times last under DESC; an empty table gives an empty list, never
        // null.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
                LAST_LOGIN_TIME + " DESC");
        while (cursor.moveToNext()) {
            UserInfoDaoEntity u = new UserInfoDaoEntity();
            u.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));
            u.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
            u.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
            u.setPwd(cursor.getString(cursor.getColumnIndex(PASSWORD)));
            u.setLastLoginTime(cursor.getString(cursor.getColumnIndex(LAST_LOGIN_TIME)));
            u.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
            u.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
            u.setChannelId(cursor.getString(cursor.getColumnIndex(CHANNEL_ID)));
            arrayList.add(u);

        }
        cursor.close();
        return arrayList;
    }

    /**
     * 删除用户名
     * @param username 用户名
     */
    public void deleteByName(String username){
        // Deletes nothing when no row has this username.
        mDataBaseHelper.getWritableDatabase().delete(TABLE_NAME, USERNAME + "=" + "?", new String[]{username});
    }

    /**
     * 通过用户id 查询 用户信息
     * @param userId 用户id
     * @return 用户信息
     */
    public UserInfoDaoEntity queryByUserId(String userId) {
        UserInfoDaoEntity u = null;
        // A null or empty id returns null without touching the database.
        if(!TextUtils.isEmpty(userId)){
            SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
            Cursor cursor = db.query(TABLE_NAME, null, USER_ID + "=?", new String[]{userId}, null, null, null);
            // Only the first matching row is read, and both branches close the cursor.
            if(cursor.moveToFirst()){
                u = new UserInfoDaoEntity();
                u.setUserid(cursor.getString(cursor.getColumnIndex(USER_ID)));
                u.setUsername(cursor.getString(cursor.getColumnIndex(USERNAME)));
                u.setNickname(cursor.getString(cursor.getColumnIndex(NICKNAME)));
                u.setPwd(cursor.getString(cursor.getColumnIndex(PASSWORD)));
                u.setLastLoginTime(cursor.getString(cursor.getColumnIndex(LAST_LOGIN_TIME)));
                u.setMobile(cursor.getString(cursor.getColumnIndex(MOBILE)));
                u.setToken(cursor.getString(cursor.getColumnIndex(TOKEN)));
                u.setChannelId(cursor.getString(cursor.getColumnIndex(CHANNEL_ID)));
                if(!cursor.isClosed()){
                    cursor.close();
                }
            }else{
                if(!cursor.isClosed()){
                    cursor.close();
                }
            }

        }

        return u;
    }

    /**
     * 更新手机号
     * @param userId 用户id
     * @param mobile 手机号
     */
    public void updateMobile(String userId,String mobile){
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        // Same rules as updatePwd: a null mobile or empty id returns early, and every row with
        // this user id is updated.
        if (mobile == null || TextUtils.isEmpty(userId)) {
            return;
        }
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(userId))
            values.put(MOBILE,mobile);
        db.update(TABLE_NAME, values, USER_ID + "=?", new String[]{userId});
        values.clear();
    }

    /**
     * 删除该用户名以外的所有记录
     * @param username 用户名
     */
    public void removeToOnlyOne(String username){
        SQLiteDatabase db = mDataBaseHelper.getWritableDatabase();
        // The full-table query only tests whether any row exists; the delete then keeps only rows
        // with this username and removes every row if that name is not stored.
        Cursor cursor = db.query(TABLE_NAME, null, null , null, null , null, null);
        if(cursor.moveToLast()){
            db.delete(TABLE_NAME,USERNAME+"!=?",new String[]{username});
        }
        cursor.close();
    }
}
