/*
 * Base GATT callback that adds onConnectionUpdated with an empty default, so subclasses override
 * only the events they need.
 */
package com.normelor.lingdong.tomoloo.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

/**
 * GATT 事件回调的基类；声明 SDK 隐藏的连接参数更新回调
 */
public class BluetoothGattExecutor extends BluetoothGattCallback {

    public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
    }
}
