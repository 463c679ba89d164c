/*
 * Shows the connected device's software and firmware version numbers, taken from Bluetooth data
 * broadcasts that arrive while this screen is open. onCreate registers mReceiver for one bonding
 * action and four LFBluetootService GATT actions, and onDestroy unregisters it, so the receiver
 * lives as long as the activity. On each broadcast the receiver logs the event and writes a
 * connected flag to shared preferences under Constants.PREFERENCES_ISCONNECT. On data broadcasts
 * it also decodes two frame layouts, both starting with 0xaa and ending with 0xbb, into the two
 * version TextViews.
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

/**
 * 关于产品
 */
public class SystemInfoActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "SystemInfoActivity";
    /**
     * Gates only the Log.d calls in the receiver; the Log.e messages for bond-state changes are
     * written whatever its value.
     */
    private static final boolean D = true;
    private SharedPreferences preferences;
    /**
     * Editor over the application-wide preferences; the receiver uses it to commit the connection
     * flag synchronously on each GATT event.
     */
    private SharedPreferences.Editor mEditor;
    private TextView mFirmwareTv;
    private TextView mSoftwareTv;
    private String carStyle;
    /**
     * Last connection state written to preferences: false after a disconnect or service discovery,
     * true once any data broadcast arrives.
     */
    private boolean isConnect;
    private String detaiFirmware,detaiSoftware;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        SystemUtility.setWindowStatusBarColor(SystemInfoActivity.this,R.color.top_bg_color);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED); //已连接蓝牙设备
        filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED); //已断开蓝牙设备
        filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED); //设置通道提示
        filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        // Registering before initView does not expose the receiver to null fields, because
        // onReceive runs on the main thread and so cannot run until onCreate has returned.
        registerReceiver(mReceiver, filter);

        initView();
        initEvent();
    }

    /**
     * Binds the title and the two version TextViews and opens the preferences editor; the receiver
     * writes through mEditor and these views, so this must have run before any broadcast is
     * handled.
     */
    private void initView(){
        TextView textTitle = (TextView) findViewById(R.id.text_title);
        textTitle.setText(R.string.system_info_title);
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();
        // Falls back to "tomoloo2111" when no car style has been stored.
        carStyle= preferences.getString(Constants.PREFERENCES_CAR_STYLE,"tomoloo2111");
        mFirmwareTv = (TextView) findViewById(R.id.system_info_firmware);
        mSoftwareTv = (TextView) findViewById(R.id.system_info_software);
    }

    private void initEvent(){
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){//蓝牙连接状况
                // A missing extra yields -1, which matches no case below, so nothing is logged.
                int currentDeviceState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE,-1);
                switch (currentDeviceState) {
                    case BluetoothDevice.BOND_NONE://未绑定
                        Log.e(TAG,"BluetoothDevice not bonded");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.e(TAG,"BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.e(TAG,"BluetoothDevice bonding");
                        break;
                }

            }else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)){//蓝牙已经连接成功
                if (D)Log.d(TAG,LFBluetootService.ACTION_GATT_CONNECTED);

            }else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)){//蓝牙断开连接
                if (D)	Log.d(TAG,LFBluetootService.ACTION_GATT_DISCONNECTED);
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT,isConnect).commit();

            }else if(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)){//设置通道提示
                // Discovering services still records not-connected; the flag turns true only when
                // a data broadcast arrives.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT,isConnect).commit();
                if (D) Log.d(TAG,LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);

            }else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)){//收到蓝牙数据
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT,isConnect).commit();
                if (D)Log.d(TAG,LFBluetootService.ACTION_DATA_AVAILABLE);

                if (D)Log.d(TAG,LFBluetootService.ACTION_DATA_AVAILABLE);
                // 蓝牙信息反馈
                Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
                byte[] LFBluetooth_rawValue =intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                Log.d("LFBluetooth_rawValue=", String.valueOf(LFBluetooth_rawValue));
                // Ten-byte frame: start marker 0xaa, end marker 0xbb, and byte 8 must equal
                // YiHuoUtil.getXor of the array. Masking with 0xff turns signed bytes into 0..255
                // before comparing, e.g. (byte)0xaa is -86 and -86 & 0xff gives 170, which is
                // 0xaa.
                if (LFBluetooth_rawValue.length == 10 && (LFBluetooth_rawValue[0] & 0x000000ff) == 0xaa
                        && (LFBluetooth_rawValue[9] & 0x000000ff) == 0xbb
                        && (YiHuoUtil.getXor(LFBluetooth_rawValue) & 0x000000ff) == (LFBluetooth_rawValue[8] & 0x000000ff)){

                    // Byte 1 is the frame type; only 0xa3 updates the views. Bytes 4 and 5 hold
                    // the software and firmware versions in tenths.
                    int systemInfoType = (LFBluetooth_rawValue[1] & 0x000000ff);

                    int systemInfoSoftware = (LFBluetooth_rawValue[4] & 0x000000ff);
                    int systemInfoFirmware = (LFBluetooth_rawValue[5] & 0x000000ff);

                    if (systemInfoType == 0xa3){
                        // A raw value of 23 shows as "2.3". String.format uses the default locale,
                        // so some locales show a comma as the decimal separator.
                        mSoftwareTv.setText(String.format("%.1f",systemInfoSoftware/10.0));
                        mFirmwareTv.setText(String.format("%.1f",systemInfoFirmware/10.0));
                    }

                }

                //长度为6的数据帧
                if (LFBluetooth_rawValue.length == 6
                        && (LFBluetooth_rawValue[0] & 0x000000ff) == 0xaa
                        && (LFBluetooth_rawValue[5] & 0x000000ff) == 0xbb){
                    // Six-byte frames are checked only for their start and end markers, with no
                    // checksum, and the byte order differs from the ten-byte layout: firmware is
                    // at index 2 and software at index 3.
                    isConnect = true;
                    int infoType = (LFBluetooth_rawValue[1] & 0x000000ff);
                    int infoFirmware = (LFBluetooth_rawValue[2] & 0x000000ff);
                    int infoSoftware = (LFBluetooth_rawValue[3] & 0x000000ff);

                    if (infoType == 0xf9){//返回查询信息类型

                        // String.valueOf of a double does not depend on the locale: 15 gives "1.5"
                        // and 20 gives "2.0".
                        mFirmwareTv.setText(String.valueOf(infoFirmware/10.0));
                        mSoftwareTv.setText(String.valueOf(infoSoftware/10.0));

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

    @Override
    public void onClick(View v) {
        // Only top_back has this listener, so any click here closes the screen.
        finish();
    }
}
