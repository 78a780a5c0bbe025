/*
 * Two ways to turn text into a lowercase hex MD5 string. getMD5 hashes the text's UTF-8 bytes,
 * while md5 hashes its default-charset bytes and returns an empty string for null. Both return an
 * empty string if hashing fails. For text encoded alike in both charsets, such as ASCII, the two
 * agree.
 */
package com.belnotra.sysdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

import org.jetbrains.annotations.Nullable;

public class MD5Util {

    public static String getMD5(String text) {

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // If UTF-8 encoding were refused, this zero-filled array, one byte per char, would be
        // hashed instead.
        byte[] byteArray = new byte[text.toCharArray().length];
        try {
            byteArray = text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //把摘要转换成十六进制的字符串形式
        byte[] md5Bytes = digest.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            int val = md5Bytes[i] & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString().toLowerCase();
    }


    public static String md5(@Nullable String text) {
        String returnStr = "";
        if (text==null){
            return returnStr;
        }

        // The raw input is written to the log before hashing.
        Logger.i("md5", text);
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            byte[] strTemp = text.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] bt = mdTemp.digest();
            char str[] = new char[bt.length * 2];
            int k = 0;
            for (byte byte0 : bt) {
                // The shift acts on the sign-extended int, and masking with 0xf keeps just the
                // high nibble. For example, byte 0xA3 gives 'a' and then '3'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            returnStr=new String(str);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnStr;
    }
}
