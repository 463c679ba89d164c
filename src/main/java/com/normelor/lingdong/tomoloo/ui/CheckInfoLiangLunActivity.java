/*
 * Shows a self-check report for the two-wheel layout from data sent over Bluetooth. When a
 * LFBluetootService instance exists, onResume and onPause send the same two fixed hex commands as
 * the other self-check screen. A receiver, registered in onCreate and removed in onDestroy, tracks
 * connection broadcasts and parses data frames. A frame updates the views only when it is 10 bytes
 * long, framed by 0xaa and 0xbb, passes the XOR check against byte 8 and carries 0xa3 in byte 1.
 * The low five bits of byte 3 then mark five items as OK or faulty.
 */
package com.normelor.lingdong.tomoloo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.bluetooth.LFBluetootService;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.YiHuoUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckInfoLiangLunActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CheckInfoLiangLunActivity";
    /**
     * Mirrors the last connection broadcast and is written to preferences under
     * PREFERENCES_ISCONNECT.
     */
    private boolean isConnect;
    private SharedPreferences preferences;
    private SharedPreferences.Editor mEditor;
    private static final boolean D = true;
    private int a;
    private String aa = "";
    /**
     * Holds one frame's bits as comma-separated text while they are read.
     */
    private String valueBuffer = "";
    private TextView mText1;
    private TextView mText2;
    private TextView mText3;
    private TextView mText4;
    private TextView mText5;
    private TextView mText6;
    /**
     * Five views, one per bit read in the receiver. The order of the adds fixes which bit drives
     * which view.
     */
    private List<TextView> resultList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfcheck_lianglun);
        final IntentFilter intentFilter = new IntentFilter();
        // 注册广播通知来接收蓝牙信息
        intentFilter
                .addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//蓝牙配对状态改变时发出的广播
        intentFilter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);//app收到gatt连接后发送的广播
        intentFilter
                .addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);//app收到gatt断开连接后发送的广播
        intentFilter
                .addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);//收到gatt服务后发送的广播
        intentFilter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);//数据接收后发送的广播
        // Stays registered until onDestroy, so frames that arrive while the screen is paused still
        // update the views.
        registerReceiver(mReceiver, intentFilter);
        initView();
        initEvent();

    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(getText(R.string.check_info_title));
        preferences = MyApplication.preferences;
        // The receiver writes the connection flag through the editor set here.
        mEditor = preferences.edit();
        mText1 = (TextView) findViewById(R.id.self_check_lianglun01);
        mText2 = (TextView) findViewById(R.id.self_check_lianglun02);
        mText3 = (TextView) findViewById(R.id.self_check_lianglun03);
        mText4 = (TextView) findViewById(R.id.self_check_lianglun04);
        mText5 = (TextView) findViewById(R.id.self_check_lianglun05);
        mText6 = (TextView) findViewById(R.id.self_check_lianglun06);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);

        resultList = new ArrayList<TextView>();
        resultList.add(mText1);
        resultList.add(mText2);
        resultList.add(mText3);
        resultList.add(mText4);
        resultList.add(mText5);


    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume while the service exists; nothing is sent otherwise.
        if (LFBluetootService.getInstent() != null) {
            // 进入自检界面，发送指令
            LFBluetootService.getInstent()
                    .sendHexString("AA8F010ABB");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sent on every pause, pairing with the resume command.
        if (LFBluetootService.getInstent() != null) {
            // 离开自检界面，发送指令
            LFBluetootService.getInstent()
                    .sendHexString("AA8F000BBB");

        }
    }

    //广播接收器
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        @SuppressLint("LongLogTag")
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Bond changes are only logged; a missing extra gives -1, which matches no case.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED
                    .equals(action)) {
                Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                // Service discovery stores false, as a disconnect does; only the data broadcast
                // below stores true.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Stored as connected on every data broadcast, before the frame is checked.
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);

                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d("LFBluetootService.DATA=",
                        LFBluetootService.ACTION_DATA_AVAILABLE);
                byte[] value = intent
                        .getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                Log.d("LFBluetooth_rawValue=", String.valueOf(value));

                // Frames of any other length are ignored without a message.
                if (value.length == 10) {
                    if ((value[0] & 0xFF) == 0xaa && (value[9] & 0xFF) == 0xbb) {
                        // The masked result of YiHuoUtil.getXor over the whole frame must equal
                        // byte 8.
                        if ((YiHuoUtil.getXor(value) & 0xFF) == (value[8] & 0xFF)) {
                            int rawValue = (value[1] & 0xFF);
                            int rawValue_b = (value[3] & 0xFF);//取第四位
                            // Padding to two hex digits and parsing back gives the same number as
                            // rawValue_b.
                            String hexValue_bb = Integer.toHexString(rawValue_b);
                            if (hexValue_bb.length() < 2) {
                                hexValue_bb = "0" + hexValue_bb;
                            }
                            if (rawValue == 0xa3) {
                                int value_b = Integer.parseInt(hexValue_bb, 16);//把16进制转换为10进制
                                // toBinaryString drops leading zeros. Reading the text as a
                                // decimal int and formatting it with %08d restores eight digits,
                                // so 0x12 gives "10010" and then "00010010".
                                String binary = Integer.toBinaryString(value_b);
                                String s = "%08d";
                                String str = String.format(s, Integer.parseInt(binary));   //10进制转八位二进制
                                // Characters 3 to 7 are the low five bits. For 0x12 that is
                                // "10010", so views 1 and 4 show a fault and views 2, 3 and 5 show
                                // OK.
                                String substring = str.substring(3, 8);
                                for (int i = 0; i < substring.length(); i++) {
                                    char a = substring.charAt(i);
                                    valueBuffer += (a + ",");
                                }
                                // Five entries result, because split drops the trailing empty
                                // string; this matches the loop bound of five.
                                String valueNew[] = valueBuffer.split(",");
                                // Each entry is a single binary digit, so one of the two branches
                                // always applies.
                                for (int i = 0; i < 5; i++) {
                                    if (valueNew[i].endsWith("0")) {
                                        resultList.get(i).setTextColor(getResources().getColor(R.color.text_dark));
                                        resultList.get(i).setText(getText(R.string.check_info_ok));
                                    } else if (valueNew[i].endsWith("1")) {
                                        resultList.get(i).setTextColor(Color.RED);
                                        resultList.get(i).setText(getText(R.string.check_info_fault));
                                    }
                                }
                                // valueBuffer is a field, so it is cleared after each frame.
                                // Otherwise later frames would append after this one and the first
                                // five entries would stay stale.
                                valueBuffer = "";//数据处理完清空
                            }

                        }
                    }
                }
            }
        }

    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mReceiver);

    }

}
