/*
 * Lets the user pick one of three device modes (beginner, intermediate, advanced) and mirrors the
 * mode the connected Bluetooth device reports. A click updates the selection at once, stores the
 * mode (1–3) in shared preferences, and sends three hex command strings through the
 * LFBluetootService singleton, 100 ms apart. A broadcast receiver, registered for the whole
 * activity lifetime, keeps a connection flag in preferences and decodes six-byte frames. A mode
 * report moves the selection unless a click's command sequence is still running. All view updates
 * go through mHandler, whose codes 1–4 stand for the three modes and for no selection.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.bluetooth.LFBluetootService;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

public class ModeSelectActivity extends Activity implements View.OnClickListener {

    /**
     * Gap in milliseconds between the commands of one mode change: the second command goes out 100
     * ms after the click and the third 200 ms after it.
     */
    private static final int SET_NOTIFICATION_TIME_INTERVAL = 100;
    /**
     * Debug switch that gates every log call in this class.
     */
    private static final boolean D = true;
    private static final String TAG = "ModeSelectActivity";
    private ImageButton mButton_beginner, mButton_Inter, mButton_Advanced;
    private TextView mBeginnerTv, mInterTv, mAdvancedTv, mText_title;
    private ImageView mImage_back;
    /**
     * Mode code kept in preferences: 1 beginner, 2 intermediate, 3 advanced, and 4 (the default)
     * for none. These are the same numbers mHandler takes as message codes.
     */
    private int selectMode;//模式
    /**
     * Mirrors the connection flag in preferences; the receiver writes it and onResume reads it.
     */
    private boolean isConnect;//是否连接蓝牙
    /**
     * Runs the delayed commands. It is created without a looper argument in initView, which
     * onCreate calls, so the runnables run on the main thread.
     */
    private Handler mTimerHandler;
    private boolean isCurrent;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences preferences;
    /**
     * True from a mode click until its last delayed command has gone out, about 200 ms later.
     * While it is true, mode reports from the device cannot overwrite the user's pick.
     */
    private boolean isClick = false;//是否点击


    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity, and
     * both the receiver and onResume post to it. Cases 1–3 each select exactly one button and its
     * label and clear the other two. Case 4 clears all six, and any other code changes nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://初级
                    mButton_beginner.setSelected(true);
                    mButton_Inter.setSelected(false);
                    mButton_Advanced.setSelected(false);
                    mBeginnerTv.setSelected(true);
                    mInterTv.setSelected(false);
                    mAdvancedTv.setSelected(false);

                    break;
                case 2://中级
                    mButton_beginner.setSelected(false);
                    mButton_Inter.setSelected(true);
                    mButton_Advanced.setSelected(false);
                    mBeginnerTv.setSelected(false);
                    mInterTv.setSelected(true);
                    mAdvancedTv.setSelected(false);
                    break;
                case 3://高级
                    mButton_beginner.setSelected(false);
                    mButton_Inter.setSelected(false);
                    mButton_Advanced.setSelected(true);
                    mBeginnerTv.setSelected(false);
                    mInterTv.setSelected(false);
                    mAdvancedTv.setSelected(true);
                    break;
                case 4://未选中
                    mButton_beginner.setSelected(false);
                    mButton_Inter.setSelected(false);
                    mButton_Advanced.setSelected(false);
                    mBeginnerTv.setSelected(false);
                    mInterTv.setSelected(false);
                    mAdvancedTv.setSelected(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_select);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        // 注册接收远程广播
        final IntentFilter intent_Filter = new IntentFilter();
        // Listens for bond-state changes and the service's GATT and data broadcasts. Registering
        // in onCreate and unregistering in onDestroy keeps the receiver active even while the
        // screen is paused, so the stored flag and mode keep updating.
        intent_Filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent_Filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        intent_Filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        intent_Filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        intent_Filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        ModeSelectActivity.this.registerReceiver(mReceiver, intent_Filter);
        initView();
        initEvent();
    }

    private void initView() {
        mButton_beginner = (ImageButton) findViewById(R.id.mode_begin);
        mButton_Inter = (ImageButton) findViewById(R.id.mode_inter);
        mButton_Advanced = (ImageButton) findViewById(R.id.mode_advanced);

        mBeginnerTv = (TextView) findViewById(R.id.tv_mode_begin);
        mInterTv = (TextView) findViewById(R.id.tv_mode_inter);
        mAdvancedTv = (TextView) findViewById(R.id.tv_mode_advanced);
        mImage_back = (ImageView) findViewById(R.id.top_back);
        mText_title = (TextView) findViewById(R.id.text_title);

        mTimerHandler = new Handler();

        // The editor is shared by the click handler and the receiver; every write is followed by
        // commit(), so the values are saved before the next read.
        preferences = MyApplication.preferences;
        mEditor = preferences.edit();

    }

    private void initEvent() {
        findViewById(R.id.ll_beginner).setOnClickListener(this);
        findViewById(R.id.ll_intemerdiate).setOnClickListener(this);
        findViewById(R.id.ll_advanced).setOnClickListener(this);
        mImage_back.setOnClickListener(this);
        mText_title.setText(getText(R.string.mode_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored mode is shown only when the stored flag says connected. Otherwise, and also
        // when no mode was ever stored (default 4), every button is cleared.
        isConnect = preferences.getBoolean(Constants.PREFERENCES_ISCONNECT, false);
        if (isConnect) {
            selectMode = preferences.getInt(Constants.PREFERENCES_SELECT_MODE, 4);
            mHandler.sendEmptyMessage(selectMode);

        } else {
            mHandler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; without it, the receiver would stay registered
        // after the activity is gone.
        super.onDestroy();
        // 取消注册远程广播
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each mode case follows the same order: select in the UI, commit the mode to
            // preferences, send the first command at once, then the other two at 100 ms and 200
            // ms. Only the third runnable clears isClick, so device reports stay ignored until the
            // whole sequence has been sent.
            case R.id.ll_advanced://高级模式
                isClick = true;
                mHandler.sendEmptyMessage(3);
                //模式存入sp
                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 3);
                mEditor.commit();
                // mode_value = 6;
                LFBluetootService.getInstent().sendHexString("AA5F0608BB");
                //延迟100毫秒后再发送
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LFBluetootService.getInstent().sendHexString("AA6F0F06BB");
                    }
                }, SET_NOTIFICATION_TIME_INTERVAL);
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LFBluetootService.getInstent().sendHexString("AA7F0A07BB");
                        // Clearing the flag here, after the last command, ends the window in which
                        // device mode reports are ignored.
                        isClick = false;
                    }
                }, SET_NOTIFICATION_TIME_INTERVAL * 2);
                break;
            case R.id.ll_beginner://初级模式
                isClick = true;
                mHandler.sendEmptyMessage(1);
                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 1);
                mEditor.commit();
                // mode_value = 1;
                LFBluetootService.getInstent().sendHexString("AA5F0109BB");
                //延迟100毫秒后再发送
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LFBluetootService.getInstent().sendHexString("AA6F0608BB");
                    }
                }, SET_NOTIFICATION_TIME_INTERVAL);
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LFBluetootService.getInstent().sendHexString("AA7F0307BB");
                        isClick = false;
                    }
                }, SET_NOTIFICATION_TIME_INTERVAL * 2);
                break;
            case R.id.ll_intemerdiate://中级模式
                isClick = true;
                mHandler.sendEmptyMessage(2);
                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 2);
                mEditor.commit();
                // mode_value = 4
                LFBluetootService.getInstent().sendHexString("AA5F0409BB");
                //延迟100毫秒后再发送
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LFBluetootService.getInstent().sendHexString("AA6F0A08BB");
                    }
                }, SET_NOTIFICATION_TIME_INTERVAL);
                mTimerHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LFBluetootService.getInstent().sendHexString("AA7F0607BB");
                        isClick = false;
                    }
                }, SET_NOTIFICATION_TIME_INTERVAL * 2);
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    /**
     * 接收信息重广播
     */
    @SuppressLint("NewApi")
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Bond changes and the connect and discover broadcasts are only logged or update the
            // flag. Only ACTION_DATA_AVAILABLE with a valid frame can change the selected mode.
            final String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // getIntExtra returns -1 when the extra is missing, which matches no case, so
                // nothing is logged.
                switch (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                    case BluetoothDevice.BOND_BONDING:
                        if (D)
                            Log.e(TAG, "BluetoothDevice bonding");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        if (D)
                            Log.e(TAG, "BluetoothDevice bonded");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        if (D)
                            Log.e(TAG, "BluetoothDevice not bonded");
                        break;
                }
            } else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                // Disconnect and service discovery both store false. Only ACTION_DATA_AVAILABLE
                // stores true, so onResume shows a stored mode only after data has arrived from
                // the device.
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
            } else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                isConnect = false;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
                isConnect = true;
                mEditor.putBoolean(Constants.PREFERENCES_ISCONNECT, isConnect);
                mEditor.commit();
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                if (D) {
                    Log.d(TAG, LFBluetootService.ACTION_DATA_AVAILABLE);
                    Log.d("LFBluetootService.DATA=", LFBluetootService.ACTION_DATA_AVAILABLE);
                }
                // Accepted frames are exactly six bytes, with 0xAA at index 0 and 0xBB at index 5,
                // the type at index 1, and data bytes at indexes 2 and 3. Index 4 is not read, and
                // every byte is masked with 0xFF so it is read as 0–255.
                byte[] rawValue = intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                if (D)
                    Log.d("LFBluetooth_rawValue=", String.valueOf(rawValue));

                //返回设备信息
                if (rawValue.length == 6 && (rawValue[0] & 0xFF) == 0xAA && (rawValue[5] & 0xFF) == 0xBB) {
                    isConnect = true;
                    int resultType = (rawValue[1] & 0xFF);
                    int resultValueA = (rawValue[2] & 0xFF);
                    int resultValueB = (rawValue[3] & 0xFF);

                    // Joins bytes 2 and 3 big-endian into one 16-bit value; for example, 0x04 and
                    // 0x3C give 0x043C = 1084. This value is only logged.
                    byte[] last_rawValue = new byte[]{rawValue[2], rawValue[3]};
                    int value;
                    value = (last_rawValue[0] & 0xFF) << 8;
                    value += (last_rawValue[1] & 0xFF);
                    if (D)
                        Log.d("value=", String.valueOf(value));

                    // Left-pads to two hex digits so the one-character substrings below always
                    // exist; for example, 4 becomes "04", not "4".
                    String resultValueAi = Integer.toHexString(resultValueA);
                    if (resultValueAi.length() < 2) {
                        resultValueAi = "0" + resultValueAi;
                    }
                    if (D)
                        Log.d("resultValueAi==", resultValueAi);
                    String resultValueBi = Integer.toHexString(resultValueB);
                    if (resultValueBi.length() < 2) {
                        resultValueBi = "0" + resultValueBi;
                    }
                    if (D)
                        Log.d("resultValueBi==", resultValueBi);

                    // ib is the low hex digit of byte 2, and ic and id are the high and low digits
                    // of byte 3. For the frame AA F6 04 3C xx BB, this gives ib = 4, ic = 3 and id
                    // = 12. Only ib is used, as the device's mode value; ic and id are only
                    // logged.
                    if (resultType == 0xF6) {//模式及剩余使用时间
                        //模式
                        int ib = Integer.parseInt(resultValueAi.substring(1, 2), 16);
                        int ic = Integer.parseInt(resultValueBi.substring(0, 1), 16);
                        int id = Integer.parseInt(resultValueBi.substring(1, 2), 16);
                        int mode_value = ib;
                        if (D)
                            Log.i("mode_value==", "  ib==" + ib + "  ic==" + ic + "  id==" + id);
                        // Device mode values map to selection codes as 1 → 1, 4 → 2 and 6 → 3. Any
                        // other value leaves the selection and the stored mode unchanged, and so
                        // does any report that arrives while a click's sequence is in progress.
                        // For ib = 4 above, message 2 selects intermediate and 2 is stored.
                        if (!isClick) {
                            if (mode_value == 1) {
                                mHandler.sendEmptyMessage(1);
                                //模式存入sp
                                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 1);
                                mEditor.commit();
                            } else if (mode_value == 4) {
                                mHandler.sendEmptyMessage(2);
                                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 2);
                                mEditor.commit();
                            } else if (mode_value == 6) {
                                mHandler.sendEmptyMessage(3);
                                mEditor.putInt(Constants.PREFERENCES_SELECT_MODE, 3);
                                mEditor.commit();
                            }
                        }
                    }
                }
            }
        }
    };

}
