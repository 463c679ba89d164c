/*
 * Shows a self-check report received from the vehicle over Bluetooth. When LFBluetootService
 * exists, onResume and onPause send two fixed hex commands through it. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, handles the service's connection and data
 * broadcasts. Data frames are parsed according to the car style read from preferences in initView:
 * styles "toml03" and "toml31" read four status bits from one checked 10-byte frame, while other
 * styles gather bytes over several frames into valueBuffer and fill eleven views. A status entry
 * ending in 0 shows the OK text, and one ending in 1 shows the fault text in red.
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
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.bluetooth.LFBluetootService;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;
import com.normelor.lingdong.tomoloo.utils.YiHuoUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckInfoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "CheckInfoActivity";
    /**
     * Last connection state seen by the receiver; it is written to preferences under
     * PREFERENCES_ISCONNECT on each connection or data broadcast.
     */
    private boolean isConnect;
    private SharedPreferences preferences;
    private SharedPreferences.Editor mEditor;
    private static final boolean D = true;
    private int rawValue;
    private String hexValue = "";
    /**
     * Comma-separated text that persists between broadcasts and is emptied only after a result has
     * been shown.
     */
    private String valueBuffer = "";
    private TextView mText1;
    private TextView mText2;
    private TextView mText3;
    private TextView mText4;
    private TextView mText5;
    private TextView mText6;
    private TextView mText7;
    private TextView mText8;
    private TextView mText9;
    private TextView mText10;
    private TextView mText11;
    private TextView mText01;
    private TextView mText02;
    private TextView mText03;
    private TextView mText04;
    /**
     * Eleven views filled in list order by the multi-frame parser: entry i of the split buffer
     * drives view i.
     */
    private List<TextView> resultList;
    /**
     * Four views for the three-wheel layout, filled from the high four bits of byte 3, most
     * significant bit first.
     */
    private List<TextView> resultList01;
    /**
     * Read once in initView. The receiver uses it to pick the parser, so a style stored later
     * takes effect only when the screen is created again.
     */
    private String carStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_info);
        SystemUtility.setWindowStatusBarColor(CheckInfoActivity.this,
                R.color.top_bg_color);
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
        // Registered in onCreate and removed in onDestroy, so broadcasts are handled for the
        // screen's whole lifetime, including while it is paused.
        registerReceiver(mReceiver, intentFilter);
        initView();
        initEvent();

    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(getText(R.string.check_info_title));
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        // Defaults to "tomoloo2111" when no style is stored, which sends data to the multi-frame
        // branch.
        carStyle = preferences.getString(Constants.PREFERENCES_CAR_STYLE, "tomoloo2111");
        // Only these two styles show the four-item layout; every other value shows the eleven-item
        // one.
        if (carStyle.equals("toml03") || carStyle.equals("toml31")) {
            findViewById(R.id.self_check_sanlun).setVisibility(View.VISIBLE);
            findViewById(R.id.self_check_others).setVisibility(View.GONE);
        } else {
            findViewById(R.id.self_check_sanlun).setVisibility(View.GONE);
            findViewById(R.id.self_check_others).setVisibility(View.VISIBLE);
        }
        mText1 = (TextView) findViewById(R.id.check_info_item01);
        mText2 = (TextView) findViewById(R.id.check_info_item02);
        mText3 = (TextView) findViewById(R.id.check_info_item03);
        mText4 = (TextView) findViewById(R.id.check_info_item04);
        mText5 = (TextView) findViewById(R.id.check_info_item05);
        mText6 = (TextView) findViewById(R.id.check_info_item06);
        mText7 = (TextView) findViewById(R.id.check_info_item07);
        mText8 = (TextView) findViewById(R.id.check_info_item08);
        mText9 = (TextView) findViewById(R.id.check_info_item09);
        mText10 = (TextView) findViewById(R.id.check_info_item10);
        mText11 = (TextView) findViewById(R.id.check_info_item11);

        mText01 = (TextView) findViewById(R.id.self_check01);
        mText02 = (TextView) findViewById(R.id.self_check02);
        mText03 = (TextView) findViewById(R.id.self_check03);
        mText04 = (TextView) findViewById(R.id.self_check04);
    }

    private void initEvent() {
        findViewById(R.id.top_back).setOnClickListener(this);

        // Built after initView has looked up the views. The order of the adds fixes which buffer
        // entry each view shows.
        resultList = new ArrayList<TextView>();
        resultList.add(mText1);
        resultList.add(mText2);
        resultList.add(mText3);
        resultList.add(mText4);
        resultList.add(mText5);
        resultList.add(mText6);
        resultList.add(mText7);
        resultList.add(mText8);
        resultList.add(mText9);
        resultList.add(mText10);
        resultList.add(mText11);

        resultList01 = new ArrayList<TextView>();
        resultList01.add(mText01);
        resultList01.add(mText02);
        resultList01.add(mText03);
        resultList01.add(mText04);

    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener, so any click closes the screen.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume while a service instance exists; with no instance nothing is sent.
        if (LFBluetootService.getInstent() != null) {
            // 进入自检界面，发送指令
            LFBluetootService.getInstent()
                    .sendHexString("AA8F010ABB");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sent on every pause, pairing with the command sent in onResume.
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
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Bond state changes are only logged. The default -1, used when the extra is missing,
            // matches none of the cases.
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
                // Disconnect and service-discovery broadcasts both store false; only a data
                // broadcast stores true.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Every data broadcast, whether or not its frame is valid, stores the connected
                // flag as true before parsing.
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);

                Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                Log.d("LFBluetootService.DATA=",
                        LFBluetootService.ACTION_DATA_AVAILABLE);
                // Raw bytes from EXTRA_DATA; the branches below index into them directly.
                byte[] value = intent
                        .getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                Log.d("LFBluetooth_rawValue=", String.valueOf(value));
                if (carStyle.equals("toml03") || carStyle.equals("toml31")) {   //新老三轮判断
                    // A frame is used only if it is 10 bytes long, starts with 0xaa, ends with
                    // 0xbb, and byte 8 equals the masked result of YiHuoUtil.getXor over the
                    // frame. Anything else is dropped without a message.
                    if (value.length == 10) {
                        if ((value[0] & 0xFF) == 0xaa && (value[9] & 0xFF) == 0xbb) {
                            if ((YiHuoUtil.getXor(value) & 0xFF) == (value[8] & 0xFF)) {
                                int rawValue = (value[1] & 0xFF);
                                int rawValue_b = (value[3] & 0xFF);//取第四位
                                String hexValue_bb = Integer.toHexString(rawValue_b);
                                if (hexValue_bb.length() < 2) {
                                    hexValue_bb = "0" + hexValue_bb;
                                }
                                // Only frames whose byte 1 is 0xa3 update the four views.
                                if (rawValue == 0xa3) {
                                    int value_b = Integer.parseInt(hexValue_bb, 16);//把16进制转换为10进制
                                    // toBinaryString drops leading zeros. Reading that text as a
                                    // decimal int and formatting it with %08d restores eight
                                    // digits: 0x05 gives "101" and then "00000101", and 0x90 gives
                                    // "10010000". Eight decimal digits always fit in an int, so
                                    // parseInt cannot overflow here.
                                    String binary = Integer.toBinaryString(value_b);
                                    String s = "%08d";
                                    String str = String.format(s, Integer.parseInt(binary));   //10进制转八位二进制
                                    // The first four characters are the high four bits. For 0x90
                                    // that is "1001", so views 1 and 4 show a fault and views 2
                                    // and 3 show OK.
                                    String substring = str.substring(0, 4);
                                    for (int i = 0; i < substring.length(); i++) {
                                        char a = substring.charAt(i);
                                        valueBuffer += (a + ",");
                                    }
                                    Log.i("rawValue_bb=", hexValue_bb + "--b--" + valueBuffer + "--str--" + str + "----" + substring);


                                    // Splitting "1,0,0,1," gives exactly four entries, because
                                    // split drops the trailing empty string; this matches the loop
                                    // bound.
                                    String valueNew[] = valueBuffer.split(",");

                                    for (int i = 0; i < 4; i++) {
                                        if (valueNew[i].endsWith("0")) {
                                            resultList01.get(i).setTextColor(getResources().getColor(R.color.text_dark));
                                            resultList01.get(i).setText(getText(R.string.check_info_ok));
                                        } else if (valueNew[i].endsWith("1")) {
                                            resultList01.get(i).setTextColor(Color.RED);
                                            resultList01.get(i).setText(getText(R.string.check_info_fault));
                                        }
                                    }
                                    // Without this, the next frame would append after these four
                                    // entries and the loop would read the old ones again.
                                    valueBuffer = "";//数据处理完清空
                                }

                            }
                        }
                    }
                } else {
                    // Frames of 7 bytes or more are taken with no header, end or checksum test.
                    // Byte 0 is skipped and every other byte is appended.
                    if (value.length > 6) {
                        for (int i = 1; i < value.length; i++) {
                            rawValue = (value[i] & 0xFF);
                            // toHexString adds no leading zero, so only the last hex digit counts:
                            // 0x10 ("10") shows OK, 0x01 ("1") shows a fault, and 0x0a ("a")
                            // leaves its view unchanged.
                            hexValue = Integer.toHexString(rawValue);
                            valueBuffer += (hexValue + ",");
                            Log.d(TAG, "a-------------" + valueBuffer);

                        }
                        String valueNew[] = valueBuffer.split(",");
                        // Nothing is shown until the buffer holds more than 20 entries. A 10-byte
                        // frame adds 9. Once shown, the buffer starts again for the next frames.
                        if (valueNew.length > 20) {
                            // Cleared before the views are set, since valueNew already holds the
                            // split entries. For example, three 10-byte frames give 27 entries;
                            // the first 11 fill the views and the rest are discarded.
                            valueBuffer = "";
                            for (int i = 0; i < 11; i++) {
                                if (valueNew[i].endsWith("0")) {
                                    resultList.get(i).setTextColor(getResources().getColor(R.color.text_dark));
                                    resultList.get(i).setText(getText(R.string.check_info_ok));
                                } else if (valueNew[i].endsWith("1")) {
                                    resultList.get(i).setTextColor(Color.RED);
                                    resultList.get(i).setText(getText(R.string.check_info_fault));
                                }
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
        // Removes the receiver registered in onCreate so no broadcasts reach the destroyed screen.
        unregisterReceiver(mReceiver);

    }

}
