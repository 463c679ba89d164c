package com.normelor.lingdong.tomoloo.utils;

/**
 * 异或校验：帧头到校验位之前各字节的异或
 */
public class YiHuoUtil {

    /**
     * XORs every byte except the last two: a 6-byte frame uses bytes 0 to 3, and frames under 3
     * bytes return 0.
     */
    public static byte getXor(byte[] frame) {
        byte xor = 0;
        for (int i = 0; i < frame.length - 2; i++) {
            xor ^= frame[i];
        }
        return xor;
    }
}
