/*
 * Shows a screen that scans for Bluetooth LE devices, connects to the one the user taps and guides
 * the user through the password step that follows. onCreate calls initView first, which finds the
 * adapter and registers the broadcast receiver; initEvent and init then wire the clicks and
 * restart the scan through the shared LFBluetootService. The receiver is where connection progress
 * arrives: data packets set carStyle, password requests open requestPassword, and the
 * code-accepted broadcast reads carStyle to decide whether to close or to show the
 * Bluetooth-settings dialog. The connecting overlay is shown by connecting() and hidden by a
 * timer, by the receiver or by the scan button.
 */
package com.normelor.lingdong.tomoloo.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.MyApplication;
import com.normelor.lingdong.tomoloo.utils.SystemUtility;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * The activity is its own listener for list row taps and for the back and scan buttons, so both
 * onItemClick and onClick below run on the main thread.
 */
public class DiscoverActivity extends Activity implements AdapterView.OnItemClickListener,  View.OnClickListener {
    /**
     * A compile-time true, so every log call guarded by it always runs.
     */
    private static final boolean D = true;
    private final static String TAG = "DiscoverActivity";
    private static final int REQUEST_ENABLE_BT = 1;
    private BleDevicesAdapter adapter;
    private int devicesSize;
    private ImageView mImage_back,mImage_jiazai;
    private EditText passwordText;
    private ListView mListview;
    private LinearLayout discover_connecting;

    private LFBluetootService bleService = null;
    public static String EXTRA_DEVICE_NAME = "device_name";
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    private BluetoothAdapter bluetoothAdapter;
    private boolean isConnectSelf = true;
    private TextView mTextview_scan;
    private TextView mTextview_title;
    private SharedPreferences preferences;
    /**
     * The default is toml01, so if no data packet names a model before the code is accepted, the
     * receiver closes the screen instead of showing the music dialog.
     */
    private String carStyle="toml01";
    private boolean isSendCarStyle;
    private Animation operatingAnim;
    private String languageCode;
    private Handler mTimerHandler;
    private String firstConnect;
    /**
     * This flag limits the music dialog to one showing per resume; onResume sets it back to true.
     */
    private boolean isShow;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (D)
            Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_discover);
        SystemUtility.setWindowStatusBarColor(this, R.color.top_bg_color);
        MyApplication.addActivity(this);
        // On API 23 and later, BLE scan results need location permission. The request is
        // asynchronous, so initView and the scan go ahead before the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("onRequesultSDK_INT", "onRequestPermissionsResult");
            int a = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (a != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[] { Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION },
                        18);
            }
        }
        // initView calls finish and returns early when BLE or the adapter is missing, which leaves
        // bluetoothAdapter null. This check then skips the listeners and the scan.
        initView();
        if (bluetoothAdapter != null)
            initEvent();
    }


    //  权限处理部分
    @Override
    public void onRequestPermissionsResult(int requstCode, String[] permissions,
                                           int[] grantResults) {
        if (requstCode == 18 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }
    /**
     * Sets the scan label to scanning and starts the spinning image, because init has just
     * restarted the scan; onClick keeps the label and the image in step with later scan toggles.
     */
    private void initEvent() {
        // Created here and used by connecting(). onDestroy clears it only when bluetoothAdapter is
        // non-null, which is the same condition under which this method runs.
        mTimerHandler = new Handler();
        languageCode = SystemUtility.getLocaleLanguage(this);
        mImage_back.setOnClickListener(this);
        mTextview_scan.setOnClickListener(this);
        mTextview_title.setText(R.string.search_bluetooth_title);
        mListview.setOnItemClickListener(this);
        init();
        setXuanZhuan();
        mTextview_scan.setText(R.string.label_common_scanning);
        mImage_jiazai.setVisibility(View.VISIBLE);
        //匀速旋转动画
        if (null != operatingAnim) {
            mImage_jiazai.startAnimation(operatingAnim);
        }
    }

    /**
     * Swaps the loaded animation's interpolator for a linear one so the image turns at a constant
     * speed.
     */
    private void setXuanZhuan() {
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.bluetooth_jiazai);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    /**
     * Receiver registration is the last step, so an early finish for missing BLE support or a
     * missing adapter never registers it. onDestroy uses the same adapter null check to decide
     * whether to unregister.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initView() {
        mTextview_scan = (TextView) findViewById(R.id.top_action_tv);
        mImage_back = (ImageView) findViewById(R.id.top_action_back);
        mListview = (ListView) findViewById(R.id.listView);
        mTextview_title = (TextView) findViewById(R.id.top_action_title);
        mImage_jiazai = (ImageView) findViewById(R.id.top_action_jiazai);
        discover_connecting = (LinearLayout) findViewById(R.id.discover_connecting);
        preferences = MyApplication.preferences;
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            finish();
            return;
        }
        bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        if (bluetoothAdapter == null) {
            finish();
            return;
        }
        bleService = LFBluetootService.getInstent();

        // This field is replaced with a new EditText each time requestPassword builds its dialog.
        passwordText = new EditText(this);




        IntentFilter intentFilter;
        intentFilter = new IntentFilter();
        // Registers listener for Bluetooth [dis]connection changes.
        intentFilter
                .addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter
                .addAction(LFBluetootService.ACTION_GATT_CONNECTED);
        intentFilter
                .addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(LFBluetootService.ACTION_START_SCAN);
        intentFilter
                .addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter
                .addAction(LFBluetootService.ACTION_BLE_REQUEST_PASSWORD);
        intentFilter
                .addAction(LFBluetootService.ACTION_DATA_AVAILABLE);
        intentFilter
                .addAction(LFBluetootService.ACTION_BLE_REQUEST_PASSWORD_AGAIN);
        // Only the connected, code-accepted, disconnected, data and two password actions have
        // branches in mReceiver; any other action received is just logged.
        intentFilter
                .addAction(LFBluetootService.ACTION_BLE_CODE_OK);
        // Register receiver by code
        registerReceiver(mReceiver, intentFilter);

    }

    /**
     * No menu is inflated, so returning true shows an empty menu; init's invalidateOptionsMenu
     * call makes this run again.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (D)
            Log.d(TAG, "onCreateOptionsMenu");
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (D)
            Log.d(TAG, "onOptionsItemSelected");
        switch (item.getItemId()) {
            default:
                break;
        }
        return true;
    }

    /**
     * Runs each time the screen returns to the front, so the music dialog can appear again after
     * the user leaves and comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (D)
            Log.d(TAG, "onResume");
        isSendCarStyle = true;
        isShow = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (D)
            Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    protected void onPause() {
        if (D)
            Log.d(TAG, "onPause");
        super.onPause();
    }

    /**
     * If Bluetooth is off, the enable prompt is launched, but the scan restart below runs anyway
     * without waiting for the user's answer.
     */
    @SuppressLint("NewApi")
    private void init() {
        if (D)
            Log.d(TAG, "init");
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        invalidateOptionsMenu();
        bleService = bleService != null ? bleService : LFBluetootService.getInstent();
        // The list adapter is taken from the service rather than built here. It is bound only once
        // per activity instance and is given this activity as its context. It is also passed the
        // devices that are already GATT-connected through clearButDevices.
        if (adapter == null) {
            adapter = bleService.getBleDevicesAdapter();
            adapter.setContext(this);
            List<BluetoothDevice> connectBluetoothDeviceList = bleService.bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            adapter.clearButDevices(connectBluetoothDeviceList);
            mListview.setAdapter(adapter);
        }
        // Stops any running scan, waits 600 ms on the calling thread, then starts a fresh scan. If
        // the wait is interrupted, startScan is skipped and the trace is printed.
        bleService.stopScan();
        try {
            Thread.sleep(600);
            bleService.startScan();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * 蓝牙播放音乐设置
     */
    private void showBleMusicSet() {
        // Both buttons finish the activity, and touching outside does not cancel the dialog, so
        // the screen always closes once the dialog is dismissed.
        final Dialog dialog = new Dialog(this, R.style.dialog_warn);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_ble_music, null);
        dialog.setContentView(view);
        // The dialog shows the Chinese image only for the language code "zh"; every other code
        // gets the English image.
        if (languageCode.equals("zh")) {
            ((ImageView) dialog.findViewById(R.id.ble_music_set_iv)).setImageResource(R.mipmap.ble_music_set_ch);
        } else {
            ((ImageView) dialog.findViewById(R.id.ble_music_set_iv)).setImageResource(R.mipmap.ble_music_set_en);
        }
        // 为按钮绑定点击事件监听器
        dialog.findViewById(R.id.ble_music_set_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Bluetooth settings in a new task. If the launch fails, the
                // exception is printed and the screen still finishes.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ble_music_set_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    /**
     * The incoming text is encoded to UTF-8 bytes and decoded back as GBK. ASCII bytes are the
     * same in both encodings, so ASCII model names compare unchanged. Strings that match no branch
     * keep the previous carStyle, for example imoogoo-toml09 or any text without either marker.
     */
    private void checkCarStyle (String style) {
        try {
            style = new String(style.getBytes("utf-8"), "gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (style.contains("imoogoo-toml") || style.contains("tomoloo")) {
            // Several names share one style. For example, imoogoo-toml11 maps to toml03, and
            // imoogoo-toml04 through imoogoo-toml08 all map to toml04.
            if (style.equals("imoogoo-toml01")) {

                carStyle = "toml01";
            } else if (style.equals("imoogoo-toml02")) {
                carStyle = "toml02";
            } else if (style.equals("imoogoo-toml03") || style.equals("imoogoo-toml11")) {
                carStyle = "toml03";
            } else if (style.equals("imoogoo-toml31")) {
                carStyle = "toml31";
            } else if (style.equals("imoogoo-toml04") || style.equals("imoogoo-toml05") || style.equals("imoogoo-toml06") || style.equals("imoogoo-toml07") || style.equals("imoogoo-toml08")) {
                carStyle = "toml04";
            } else if (style.equals("tomoloo2111")) {
                carStyle = "tomoloo2111";
            }
        }
    }
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "action=" + "action=" + action);
            if (LFBluetootService.ACTION_GATT_CONNECTED
                    .equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_CONNECTED);
            } else if (LFBluetootService.ACTION_BLE_CODE_OK
                    .equals(action)) {
                Log.i(TAG, "isConnectSelf=ACTION_BLE_CODE_OK");
                // Once the code is accepted, toml01, toml03, toml04, toml05 and toml31 close the
                // screen at once. Other styles, such as toml02 and tomoloo2111, show the
                // music-settings dialog instead, at most once per resume. The overlay is hidden on
                // both paths.
                adapter.notifyDataSetChanged();
                if (carStyle.equals("toml01") || carStyle.equals("toml03") || carStyle.equals("toml04") || carStyle.equals("toml05") || carStyle.equals("toml31")) {
                    finish();
                } else {
                    if (isShow) {
                        isShow = false;
                        showBleMusicSet();
                    }
                }
                discover_connecting.setVisibility(View.INVISIBLE);
            } else if (LFBluetootService.ACTION_GATT_DISCONNECTED
                    .equals(action)) {
                if (D)
                    Log.d(TAG, LFBluetootService.ACTION_GATT_DISCONNECTED);
                // Clears the adapter's current address so that no row is treated as connected.
                adapter.currentDeviceAddress = null;
                discover_connecting.setVisibility(View.INVISIBLE);
            } else if (LFBluetootService.ACTION_DATA_AVAILABLE
                    .equals(action)) {
                // Each packet is decoded with the platform's default charset and tested as a model
                // name. A packet that is not a model name leaves carStyle as it was.
                final byte[] txValue = intent
                        .getByteArrayExtra(LFBluetootService.EXTRA_DATA);
                if (isSendCarStyle) {
                    isSendCarStyle = false;
                }
                String msg = new String(txValue);
                checkCarStyle(msg);

            } else if (LFBluetootService.ACTION_BLE_REQUEST_PASSWORD
                    .equals(action)) {
                Log.e(TAG, "requestPassword");
                // The first request opens the password dialog directly.
                requestPassword(true);
            } else if (LFBluetootService.ACTION_BLE_REQUEST_PASSWORD_AGAIN
                    .equals(action)) {
                Log.e(TAG, "requestPassword");
                // A repeated request shows the error toast and then reopens the dialog. It also
                // passes true, so the dialog title is the password-size text in this case as well.
                Toast.makeText(DiscoverActivity.this, getString(R.string.bluetooth_alert_connect_error1_message), Toast.LENGTH_SHORT).show();
                requestPassword(true);
            }
        }
    };

    // 输入密码
    // true：初次请求密码 false： 密码错误，再次请求
    public void requestPassword(boolean first) {
        // The title is chosen by the flag: true gives the password-size text, false gives the
        // connection-error text.
        Resources r = getResources();

        int msg = R.string.bluetooth_alert_connect_error1_message;
        if (first) {
            msg = R.string.bluetooth_alert_connect_password_size;
        }
        // Each call builds a new masked, centered field limited to 6 characters. The OK listener
        // reads this field, so entering 123456 sends "CODE=123456" through the service.
        passwordText = new EditText(this);
        passwordText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(6)});
        passwordText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        passwordText
                .setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(r.getText(msg)).setView(passwordText)
                .setPositiveButton(r.getText(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                String msg = passwordText.getText()
                                        .toString();
                                // An empty entry shows a toast and sends nothing. Since the text
                                // is empty, appending it leaves the toast message unchanged.
                                if (TextUtils.isEmpty(msg)) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            getText(R.string.validation_error_password_empty)
                                                    + msg, Toast.LENGTH_LONG)
                                            .show();
                                } else {
                                    // The password is stored on the service instance before the
                                    // code string is sent.
                                    LFBluetootService.getInstent().password = msg;
                                    LFBluetootService.getInstent().sendString("CODE=" + msg);
                                }
                            }
                        }
                )
                .setNegativeButton(r.getText(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Cancel disconnects whatever address the service reports as
                                // connected.
                                bleService
                                        .disconnect(bleService
                                                .getConnectedAddress());
                            }
                        }
                ).show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and drops the pending overlay timer only when the adapter was
        // found. This matches the condition under which the receiver was registered and the
        // handler was created.
        if (bluetoothAdapter != null) {
            unregisterReceiver(mReceiver);
            mTimerHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int index, final long l) {
        // A row with no device is removed and the list is refreshed, with no connection attempt.
        final BluetoothDevice device = adapter.getDevice(index);
        if (device == null) {

            if (D)
                Log.d(TAG, "select no device");

            adapter.removeDevice(index);
            adapter.notifyDataSetChanged();
            return;
        }
        if (D)
            Log.d(TAG, "sendDselect " + device.getAddress() + device.getName());

        // Tapping a device other than the connected one starts a connection and shows the overlay.
        // Tapping the connected device calls connect again without showing the overlay.
        if (!device.getAddress().equals(bleService.getConnectedAddress())) {
            bleService.connect(device.getAddress());
            isConnectSelf = false;
            if (D)
                Log.d(TAG, "selecting " + device.getAddress()
                        + device.getName());
            connecting();
        } else {
            bleService.connect(device.getAddress());
            if (D)
                Log.e(TAG, "select a connected device " + device.getAddress()
                        + device.getName());
        }

    }
    /**
     * The overlay hides itself after 5000 ms whatever the outcome. A password success, a
     * disconnect or the scan button can hide it sooner. Closing the screen drops the timer.
     */
    private void connecting() {
        discover_connecting.setVisibility(View.VISIBLE);
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                discover_connecting.setVisibility(View.INVISIBLE);
            }
        }, 5000);
    }
    @Override
    public void onClick(View v) {
        // The back button finishes the screen. The scan button toggles scanning, and in either
        // case it hides the connecting overlay.
        int id = v.getId();
        switch (id) {
            case R.id.top_action_back:
                finish();
                break;
            case R.id.top_action_tv:
                Log.i(TAG, "bleService.isScanning()+" + bleService.isScanning());
                // Stopping the scan resets the label to scan and hides the spinning image.
                // Starting it requires the adapter to be enabled; otherwise a toast is shown and
                // the label stays as it was.
                if (bleService.isScanning()) {
                    bleService.stopScan();
                    mTextview_scan.setText(R.string.label_common_scan);
                    mImage_jiazai.clearAnimation();
                    mImage_jiazai.setVisibility(View.GONE);
                } else {
                    if (bluetoothAdapter.isEnabled()) {
                        bleService.startScan();
                        mTextview_scan.setText(R.string.label_common_scanning);
                        mImage_jiazai.setVisibility(View.VISIBLE);
                        //匀速旋转动画
                        if (null != operatingAnim) {
                            mImage_jiazai.startAnimation(operatingAnim);
                        }
                    } else {
                        Toast.makeText(this, getText(R.string.label_warning_turn_on_bluetooth), Toast.LENGTH_SHORT).show();
                    }
                }
                discover_connecting.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
}
