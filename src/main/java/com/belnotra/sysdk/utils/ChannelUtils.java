/*
 * Reads distribution values from the name of a "META-INF/gpextension_" entry inside the installed
 * APK. getChannelFileName finds that entry by scanning the APK's zip entries. getExt and
 * getChannel split its file name on underscores, and getChannel caches its result in
 * SdkRepositoryInterface so later calls skip the scan. getFileName does a similar stream scan over
 * a given path. The Context-based methods fall back to "1".
 */
package com.belnotra.sysdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.belnotra.sysdk.ui.pay.SdkRepositoryInterface;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.Nullable;

public class ChannelUtils {


    public static String getExt(@Nullable Context context) {
   String     ext ="1";
        if (context==null){
            return ext;
        }
        try {

            String name = getChannelFileName(context);


            LogUtils.e("getExt:name:" + name);

            // Keeps the text after the last slash: "META-INF/gpextension_abc_7" gives
            // "gpextension_abc_7", whose second piece "abc" becomes ext. The fallback name "1" has
            // one piece, so ext stays "1".
            String[] pathParts = name.split("/");

            String text = pathParts[pathParts.length - 1];

            LogUtils.e("getExt:text:" + text);
            String[] nameParts = text.split("_");

            if (nameParts.length>=2){
                ext = nameParts[1];
                LogUtils.e("getExt:ext:" + ext);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ext;
    }

    public static String getChannel( @Nullable Context context) {
        if (context==null){
            return "1";
        }
        // A channel already stored in the repository wins; only an empty one triggers the APK
        // scan.
        String channel = SdkRepositoryInterface.getInstance().getChannel();
        if (TextUtils.isEmpty(channel)) {
            try {

                String name = getChannelFileName(context);


                LogUtils.e("name:" + name);

                String[] pathParts = name.split("/");

                String text = pathParts[pathParts.length - 1];

                LogUtils.e("text:" + text);
                String[] nameParts = text.split("_");

                // Takes the last underscore piece, then the text before the first hyphen, so
                // "gpextension_abc_7-x" yields "7". The fallback name "1" yields "1", which is
                // cached too.
                channel = nameParts[nameParts.length - 1];
                LogUtils.e("channel:" + channel);

                String[] channelParts = channel.split("-");
                channel = channelParts[0];

                SdkRepositoryInterface.getInstance().setChannel(channel);
            } catch (Exception e) {
                channel = "1";

                e.printStackTrace();
            }
        }
        return channel;
    }


    public static String getFileName(String apkFilePath) throws IOException {
        String str = "1";
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(apkFilePath));
        ZipInputStream zin = new ZipInputStream(in);
        ZipEntry ze = null;
        try {
            // Holds the name of the last entry read. Breaking on a match leaves ze non-null, while
            // reaching the end leaves ze null and resets the result to "1".
            while ((ze = zin.getNextEntry()) != null) {

                str = ze.getName();
                if (str.contains( "META-INF/gpextension_")) {
                    break;
                }
            }
            // 未找到渠道文件
            if (ze == null) {
                str = "1";
            }
            zin.closeEntry();
        } finally {
            in.close();
        }
        return str;
    }

    /**
     * Returns the first entry name containing "META-INF/gpextension_". It returns "1" when there
     * is none, when the APK cannot be opened, or when an entry containing "../" comes before a
     * match, which ends the search.
     */
    public static String getChannelFileName(Context context) {
        String name="1";
        String apkfile = context.getApplicationInfo().sourceDir;
        ZipFile apk = null;
        try {
            apk = new ZipFile(apkfile);
            Enumeration<? extends ZipEntry> entryList= apk.entries();
            while (entryList.hasMoreElements())
            {
                //判断是否是渠道头文件
                name=entryList.nextElement().getName();
                // 条目名含路径穿越时视为无效
                if (name.contains("../")) {
                    name="1";
                    break;
                }
                if (name.contains("META-INF/gpextension_")) {
                    return name;
                }

            }
            name="1";
        } catch (IOException e) {
            e.printStackTrace();
            name="1";
        }
        finally {
            // Runs on the early return of a match as well, so the ZipFile is closed on every path.
            if(apk != null)
            {
                try {
                    apk.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return name;
    }

}
