/*
 * Wraps a Context so that database files go to external storage when the SD-card check passes,
 * under the external storage root in mwzs/database, and to the app's default database path
 * otherwise. Both openOrCreateDatabase overrides go through getDatabasePath, so a helper built on
 * this context opens the redirected file.
 */
package com.belnotra.sysdk.database;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.belnotra.sysdk.utils.FileUtils;
import com.belnotra.sysdk.utils.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Description: 有sd卡时把数据库文件放到 DIR/mwzs/database 目录下
 * 在ContextWrapper生成SQliteDatabase前截断它，拿到数据库的存储路径path后再判断路径是否可用，SQLiteDatabase真正的打开数据库要使用这个路径
 */
public class DatabaseContext extends ContextWrapper {

    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        File result=null;
        //判断是否存在sd卡
        boolean sdExist = FileUtils.hasSDCard();
        if(!sdExist){//如果不存在,
            //使用默认的存储位置
            result= super.getDatabasePath(name);
        }else{
            //如果存在
            String path=Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"mwzs"+File.separator+"database";
            //数据库文件是否创建成功
            boolean isFileCreateSuccess = false;
            path=path+ File.separator+name;
            // Example: name "a.db" becomes <external root>/mwzs/database/a.db, and the missing
            // mwzs/database directories are made first so createNewFile has a parent.
            File parent = new File(path).getParentFile();
            if(!parent.exists()){
                parent.mkdirs();
            }
            result=new File(path);
            if(!result.exists()){
                try {
                    isFileCreateSuccess= result.createNewFile();
                }catch (IOException e){
                    Logger.i("DatabaseContext", e.getMessage());
                    // An I/O error while creating the file falls back to the default internal path
                    // instead of failing.
                    return super.getDatabasePath(name);
                }
            }else{//文件存在
                isFileCreateSuccess=true;
            }
            // When createNewFile reports false, the method returns null instead of a path.
            if(!isFileCreateSuccess){//如果创建失败
                result=null;
            }

        }
        return result;

    }

    //从原理上重写这个方法，使其自定义数据库路径
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                               SQLiteDatabase.CursorFactory factory) {
        // mode and the caller's factory are not used; the database is opened at
        // getDatabasePath(name) with the default cursor factory.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        // Same as the overload above; the error handler argument is not passed on either.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
    }
}
