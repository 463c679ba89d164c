/*
 * List adapter for Bluetooth devices found by a scan. addDevice skips any address already listed,
 * and clearButDevices keeps only devices in a given list. getView shows the name, or the address
 * when there is no name, above the address, and tags the device equal to currentDeviceAddress.
 * Data changes go through the overridden notifyDataSetChanged, which posts to the main thread when
 * called from another thread. setContext must be called before the list is drawn, because getView
 * inflates views and reads strings through it.
 */
package com.normelor.lingdong.tomoloo.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描到的蓝牙设备列表，按地址去重，当前连接的设备标出
 */
public class BleDevicesAdapter extends BaseAdapter {
    private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    /**
     * Matched against each row's address in getView; null marks no device.
     */
    public String currentDeviceAddress;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * rssi and record are unused. Duplicates are matched by address, so the first device object
     * seen for an address is the one kept.
     */
    public void addDevice(BluetoothDevice device, int rssi, String record) {
        for (BluetoothDevice d : devices) {
            if (d.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        notifyDataSetChanged();
    }

    public void clear() {
        devices.clear();
        notifyDataSetChanged();
    }

    // 只保留已连接的设备
    public void clearButDevices(List<BluetoothDevice> connected) {
        // BluetoothDevice equality compares addresses, so this matches the de-duplication in
        // addDevice.
        devices.retainAll(connected);
        notifyDataSetChanged();
    }

    public BluetoothDevice getDevice(int index) {
        // An index past the end gives null instead of throwing; a negative index still throws.
        return index < devices.size() ? devices.get(index) : null;
    }

    public void removeDevice(int index) {
        if (index < devices.size()) {
            // No change notice is sent here, so the list shows the removal only at its next
            // refresh.
            devices.remove(index);
        }
    }

    // GATT 回调不在主线程，列表在主线程刷新
    @Override
    public void notifyDataSetChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.notifyDataSetChanged();
        } else {
            // Off the main thread the notice is queued, so the list can show the old rows until it
            // runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The qualified super call reaches BaseAdapter; a plain call would just repeat
                    // the thread check.
                    BleDevicesAdapter.super.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        BluetoothDevice device = devices.get(position);
        String name = device.getName();
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(name != null ? name : device.getAddress());
        String address = device.getAddress();
        // equals on the device's own address copes with a null currentDeviceAddress, which marks
        // no device.
        if (address.equals(currentDeviceAddress)) {
            address = address + "  " + context.getString(R.string.discover_connected);
        }
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(address);
        return convertView;
    }
}
