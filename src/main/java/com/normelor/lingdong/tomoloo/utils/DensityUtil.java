/*
 * Two static helpers: one reports whether any network is active, the other builds a check code
 * from a hex string by counting its zero bits.
 */
package com.normelor.lingdong.tomoloo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络判断与帧校验工具
 */
public class DensityUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no active network, which gives false.
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * 校验位：十六进制数据中 0 位的个数，两位十六进制
     */
    public static String getZeroOfTimeToHex(String hex) {
        // Example: "0F01" gives 4 zero bits for 0x0F and 7 for 0x01, total 11, returned as "0B";
        // an odd trailing character is skipped, a non-hex pair throws NumberFormatException, and
        // counts above 255 take three digits.
        int zeros = 0;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            zeros += 8 - Integer.bitCount(Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return String.format("%02X", zeros);
    }
}
