/*
 * Converts between byte arrays and hex strings, two characters per byte.
 */
package com.normelor.lingdong.tomoloo.bluetooth;

/**
 * 字节数组与十六进制字符串互转
 */
public class BytesUtils {

    // 大写十六进制，无分隔符
    public static String BytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes to two digits, e.g. -1 becomes FF.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static byte[] StringToBytes(String hex) {
        // A trailing odd character is ignored, and non-hex input throws NumberFormatException. For
        // example, "0aFF" gives {0x0A, 0xFF}.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // 车辆的提示音指令不在代码中，这里不发送任何数据
    public static void sendSound() {
    }
}
