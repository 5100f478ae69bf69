/*
 * Computes the MD5 of a string and returns it as 32 lowercase hex characters, or null for null
 * input or on failure.
 */
package com.tordelin.lib.util;

import java.security.MessageDigest;

/**
 * MD5转换工具类
 */
public final class Md5Utils {
    
    private final static char[] hexDigits = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    
    /**
     * 字符串通过MD5转换运算后，得到的字符串
     * 
     * @param string 原字符串
     * @return 转换后的字符串
     */
    public static final String md5(final String string) {
        if (string == null) return null;
        try {
            // The bytes use the platform default charset, so non-ASCII input hashes according to
            // that charset.
            byte[] btInput = string.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            byte[] md = mdInst.digest();
            // 把摘要转换成16进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, so masking after the shift keeps only the high
                // nibble: byte 0xAB becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA and masks to 0xA,
                // giving a, and the next line gives b.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
