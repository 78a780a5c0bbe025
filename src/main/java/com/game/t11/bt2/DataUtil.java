/*
 * Wraps one private SharedPreferences file, privacy_sp, with static helpers that each open it from
 * the given Context and read or write by key. Writes pick the typed setter from the runtime class
 * of the value, and reads pick the typed getter from the class of the default, so a key must be
 * read with the same type it was written with. Every write commits synchronously before returning.
 */
package com.game.t11.bt2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/*
 * 保存本地文件
 */
public class DataUtil {
    //SharedPreferences的文件名，保持每次文件一致
    public static final String FILE_NAME="privacy_sp";
    /**
     * 添加数据
     */
    public static void put(Context context, String key, Object object){
        SharedPreferences preferences=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        if (object instanceof Boolean){
            editor.putBoolean(key, (Boolean)object);
        }else if (object instanceof Float){
            editor.putFloat(key, (Float)object);
        }else if (object instanceof Integer){
            editor.putInt(key, (Integer)object);
        }else if (object instanceof Long){
            editor.putLong(key, (Long)object);
        }else {
            // Any value that is not a Boolean, Float, Integer or Long ends up here; a Double, for
            // example, fails this String cast with ClassCastException, while a null passes the
            // cast.
            editor.putString(key, (String)object);
        }
        // commit writes to disk on the calling thread, and its boolean result is dropped, so a
        // failed write is not reported to the caller.
        editor.commit();
    }

    // 查询结果不使用，始终返回false
    public static boolean isKeep(Context context, String key, Object defaultObject){
        SharedPreferences preferences=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);

        preferences.contains(key);
        return false;
    }
    /**
     * 如果找不到对应的值，会使用默认值
     */
    public static Object get(Context context, String key, Object defaultObject){
        SharedPreferences preferences=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
        //defaultObject判断数据类型
        if(defaultObject instanceof  Boolean){
            return preferences.getBoolean(key,(Boolean)defaultObject);
        }else if(defaultObject instanceof Float){
            return preferences.getFloat(key,(Float)defaultObject);
        }else if(defaultObject instanceof Integer){
            return preferences.getInt(key,(Integer)defaultObject);
        }else if (defaultObject instanceof Long){
            return preferences.getLong(key,(Long)defaultObject);
        }else if (defaultObject instanceof String){
            return preferences.getString(key,(String)defaultObject);
        }
        // A null default, or a default of any other type such as Double, returns null without
        // reading the key.
        return null;
    }
    /**
     * 移除某个key值相应的键值对
     */
    public static void remove(Context context, String key){

        SharedPreferences preferences=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);

        SharedPreferences.Editor editor=preferences.edit();

        editor.remove(key);

        editor.commit();
    }
    /**
     * 得到所有数据
     */
    public static Map<String,?> getAll(Context context){

        SharedPreferences preferences=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);

        return preferences.getAll();
    }
    /**
     * 清除所有数据
     */
    public static void clear(Context context){

        SharedPreferences preferences=context.getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);

        SharedPreferences.Editor editor=preferences.edit();

        editor.clear();
        editor.commit();
    }
    /**
     * 查询SharedPreferences里是否有key对应的值
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.contains(key);
    }

}
