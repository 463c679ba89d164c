/*
 * Runs a bound Android service that scans for Bluetooth LE devices advertising one fixed service
 * UUID, connects to them over GATT and passes their traffic on as broadcasts. initialize must run
 * first: it gets the adapter, sets the static instance that the Scanner and CheckDevice threads
 * read, and starts both threads. Scan results fill BleDevicesAdapter and start a connection on
 * their own only for devices with a stored password. The GATT callbacks then find the write and
 * read characteristics, enable notifications, start BleMutualAuthentication and send the saved
 * password. Incoming notifications drive the CODE_OK/CODE_NG password exchange and are
 * rebroadcast, and their timestamps feed a three-second silence check in the scan callback.
 */
package com.normelor.lingdong.tomoloo.bluetooth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.normelor.lingdong.tomoloo.R;
import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class LFBluetootService extends Service {
    private static final String TAG = LFBluetootService.class.getSimpleName() + "LFTest";
    /**
     * Set only by initialize. The static Scanner and CheckDevice threads reach all service state
     * through it, so it must be assigned before the scanner starts.
     */
    private static LFBluetootService mbleService;
    /**
     * These are the values of connectionState. STATE_CONNECTED is 2, which equals
     * BluetoothProfile.STATE_CONNECTED, and the scan callback also writes
     * BluetoothProfile.STATE_DISCONNECTED (0) into the same field.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    /**
     * Length of one scan window in Scanner ticks. At one tick per 100 ms sleep, 1800 ticks is
     * about 180 seconds. stopScan jumps scanTime straight to this value.
     */
    private static final int STOPTIME = 1800;
    private static final boolean D = false;

    /**
     * Returns the instance registered by initialize, or null until an instance has initialized.
     */
    public static LFBluetootService getInstent() {
        return mbleService;
    }

    /* Descriptor for enable notifications on the data push characteristic. */
    // 特征UUID
    public final static UUID CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // 服务UUID
    public final static UUID deviceService = UUID.fromString("1a764880-c42d-11e5-953d-0002a5d5c51b");
    // 写入UUID
    public final static UUID writeUUID = UUID.fromString("1a764881-c42d-11e5-953d-0002a5d5c51b");
    // 读取UUID
    public final static UUID readUUID = UUID.fromString("1a764884-c42d-11e5-953d-0002a5d5c51b");

    /**
     * The GATT client used by every read, write and send method. connect replaces it,
     * onConnectionStateChange overwrites it with the callback's client, and disconnect sets it to
     * null.
     */
    private BluetoothGatt gatt;
    /**
     * Both characteristics are looked up by UUID in onServicesDiscovered and stay null until then,
     * so sendData writes nothing before discovery.
     */
    private BluetoothGattCharacteristic writeCharacteristic = null;
    private BluetoothGattCharacteristic readCharacteristic = null;
    /**
     * Set when a device connects, and when a notification arrives from a device other than
     * connectedAddress. It is cleared on disconnect only when that device matches
     * connectedAddress.
     */
    private BluetoothDevice currentDevice;
    /**
     * The scan callback reads this to decide whether to connect: only STATE_DISCONNECTED lets a
     * new connection begin.
     */
    public int connectionState = STATE_DISCONNECTED;
    /**
     * The address last passed to connect. startScan and CheckDevice prefer it as the current
     * device, and disconnect clears it.
     */
    private String aimAddress;

    /**
     * Set when the device answers CODE_OK or when CheckDevice adopts the single connected device.
     * It is cleared once no GATT device remains connected.
     */
    private String connectedAddress;

    /**
     * Password for the current device. It is loaded from preferences after discovery, or set by a
     * caller after ACTION_BLE_REQUEST_PASSWORD, and it is saved on the first CODE_OK.
     */
    public String password;
    /**
     * Counts consecutive CODE_NG replies. The third one removes the stored password and
     * disconnects.
     */
    private int faultPasswordOfTimes = 0;
    /**
     * Set true after service discovery so that only the first CODE_OK of a connection writes the
     * password to preferences.
     */
    private boolean isFirstReceiveCODE_OK = false;

    /**
     * List adapter for scan results. Its currentDeviceAddress marks the device treated as current.
     * initialize creates it anew.
     */
    private BleDevicesAdapter myBluetoothAdapter = null;

    public BleDevicesAdapter getBleDevicesAdapter() {
        return myBluetoothAdapter;
    }

    public BluetoothAdapter bleAdapter;

    public BluetoothManager bluetoothManager;

    /**
     * Each thread is created once per instance in initialize. A Thread can be started only once,
     * and Scanner.startScanning guards that.
     */
    private Scanner scanner;
    private CheckDevice checkDevice;
    /**
     * True while an LE scan with mLeScanCallback is running. It is written by startScan and the
     * Scanner thread, and CheckDevice does its work only while it is true.
     */
    private boolean isScanning = false;

    /**
     * Holds every GATT client that reached STATE_CONNECTED, so that CheckDevice can close clients
     * of extra connected devices. It is a synchronized list because binder-thread callbacks add to
     * it while CheckDevice removes from it.
     */
    private List<BluetoothGatt> gattList;
    private BluetoothGatt disconnectGatt;
    /**
     * Ticks since the current scan window opened, clamped to STOPTIME. Setting it to 0 starts a
     * new window.
     */
    private int scanTime = 0;//扫描时间

    /**
     * addAddress collects every address whose advertisement carried deviceService. oldAddress
     * collects every address passed to connect. Both lists are created in initialize.
     */
    private ArrayList<String> addAddress, oldAddress;

    /**
     * Rebuilds the device list and opens a fresh scan window. Already connected GATT devices are
     * re-added only if they were seen advertising earlier. The current marker goes to aimAddress
     * when that device is connected; otherwise, if no current address is set, it goes to the first
     * connected device. Example: with [A, B] connected and aimAddress B, the marker is B.
     */
    @TargetApi(18)
    public void startScan() {
        Log.d(TAG, "startScan" + "------------");
        myBluetoothAdapter.clear();
        List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothGatt.GATT);
        for (BluetoothDevice blue : connectedDevices) {
            if (addAddress.contains(blue.getAddress())) {
                myBluetoothAdapter.addDevice(blue, 0, null);
            }
            if (blue.getAddress().equals(aimAddress))
                myBluetoothAdapter.currentDeviceAddress = aimAddress;
        }
        if ((connectedDevices.size() != 0) && (myBluetoothAdapter.currentDeviceAddress == null)) {
            myBluetoothAdapter.currentDeviceAddress = connectedDevices.get(0).getAddress();
            myBluetoothAdapter.notifyDataSetChanged();
        }
        broadcastUpdate(LFBluetootService.ACTION_START_SCAN);
        scanTime = 0;
        // Starts scanning at once instead of waiting for the Scanner's own restart, which needs
        // scanTime above 2 (about 300 ms).
        if (bleAdapter.startLeScan(mLeScanCallback)) {
            mbleService.isScanning = true;
            Log.e(TAG, "startScan successfully");
        } else {
            Log.e(TAG, "startScan failed");
        }
        // Starts the Scanner thread only on the first call; later calls do nothing.
        scanner.startScanning();
    }

    /**
     * Does not stop the scan itself. Pushing scanTime to STOPTIME makes the Scanner thread call
     * stopLeScan on its next tick, within about 100 ms, and keeps it from restarting until
     * startScan resets the counter.
     */
    public void stopScan() {
        Log.d(TAG, "stopScan");
        scanTime = STOPTIME;
    }

    // 判断是否正在扫描
    public boolean isScanning() {
        return isScanning;
    }

    public String getConnectedAddress() {
        return connectedAddress;
    }

    public BluetoothDevice getCurrentDevice() {
        return currentDevice;
    }

    /**
     * onBind returns this binder so that clients in the same process can call the service object
     * directly.
     */
    public class LocalBinder extends Binder {
        public LFBluetootService getService() {
            return LFBluetootService.this;
        }
    }

    /**
     * Polls every 100 ms. It keeps the LE scan running for one window of STOPTIME ticks and
     * follows the adapter's power state, reading and writing the service through the static
     * mbleService.
     */
    private static class Scanner extends Thread {
        private final BluetoothAdapter bluetoothAdapter;
        private boolean isStart = false;
        private final LeScanCallback mLeScanCallback;
        private int bluetoothState = 0;

        Scanner(BluetoothAdapter bluetoothAdapter, LeScanCallback callback) {
            this.bluetoothAdapter = bluetoothAdapter;
            mLeScanCallback = callback;
        }
        @SuppressLint("NewApi")
        public void startScanning() {
            Log.d(TAG, "startScanning");
            // The check and the set run under one lock so that concurrent callers start the thread
            // only once; a second start() would throw IllegalThreadStateException.
            synchronized (this) {
                if (!isStart) {
                    isStart = true;
                    start();
                }
            }
        }
        @SuppressLint("NewApi")
        public void run() {
            try {
                while (true) {
                    mbleService.scanTime++;
                    // Clamps the counter so that it stops at STOPTIME instead of growing.
                    mbleService.scanTime = STOPTIME < mbleService.scanTime ? STOPTIME : mbleService.scanTime;
                    int state = bluetoothAdapter.getState();
                    if (state == BluetoothAdapter.STATE_ON) {//判断蓝牙状态
                        bluetoothState = BluetoothAdapter.STATE_ON;
                        // While the window is open and more than two ticks have passed, a scan
                        // that is not running is started again. Once the window ends, a running
                        // scan is stopped. Example: scanTime 3 with no scan starts one; scanTime
                        // 1800 with a scan stops it.
                        if ((mbleService.scanTime < STOPTIME) && (mbleService.scanTime > 2) && (!mbleService.isScanning)) {
                            if (bluetoothAdapter.startLeScan(mLeScanCallback)) {
                                mbleService.isScanning = true;
                                Log.e(TAG, "startScan successfully");
                            } else {
                                Log.e(TAG, "startScan failed");
                            }
                        } else if ((mbleService.scanTime >= STOPTIME) && (mbleService.isScanning)) {
                            bluetoothAdapter.stopLeScan(mLeScanCallback);
                            mbleService.isScanning = false;
                            Log.e(TAG, "stopLeScan successfully");
                        }
                    } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
                        // When the adapter is turning back on, a new window opens from zero.
                        mbleService.scanTime = 0;
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        // While the adapter is off this branch runs on every tick, so
                        // ACTION_GATT_DISCONNECTED is broadcast about ten times a second.
                        bluetoothState = BluetoothAdapter.STATE_OFF;
                        mbleService.broadcastUpdate(LFBluetootService.ACTION_GATT_DISCONNECTED);
                        bluetoothAdapter.stopLeScan(mLeScanCallback);
                        mbleService.isScanning = false;
                    }
                    sleep(100);
                }
            } catch (InterruptedException e) {
                // onDestroy interrupts the thread during its sleep, which ends the loop.
                return;
            } finally {
                Log.d(TAG, "stopScan");
                // Runs on every exit from the loop, so the scan registered with mLeScanCallback
                // does not outlive the thread.
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    /**
     * Every 3 seconds, while the service is initialized and a scan is running, compares the
     * system's list of connected GATT devices with the service's own view. It then updates the
     * addresses and closes extra connections.
     */
    private static class CheckDevice extends Thread {
        private final BluetoothAdapter bluetoothAdapter;

        CheckDevice(BluetoothAdapter bluetoothAdapter) {
            this.bluetoothAdapter = bluetoothAdapter;
        }
        @SuppressLint("NewApi")
        public void run() {
            try {
                while (true) {
                    if ((mbleService != null) && (mbleService.oldAddress != null) && mbleService.isScanning) {//判断蓝牙状态
                        List<BluetoothDevice> devicesState = mbleService.bluetoothManager.getConnectedDevices(BluetoothGatt.GATT);
                        mbleService.bluetoothManager.getConnectedDevices(BluetoothGatt.GATT_SERVER);

                        // With one connected device, that device is adopted and
                        // ACTION_GATT_CONNECTED is broadcast only when the current marker is
                        // neither aimAddress nor that device. This keeps the broadcast from
                        // repeating every 3 seconds.
                        if (devicesState.size() == 1) {//蓝牙连接数量为1
                            if ((!TextUtils.equals(mbleService.myBluetoothAdapter.currentDeviceAddress, mbleService.aimAddress)) && (!TextUtils.equals(mbleService.myBluetoothAdapter.currentDeviceAddress, devicesState.get(0).getAddress()))) {
                                mbleService.connectedAddress = devicesState.get(0).getAddress();
                                mbleService.myBluetoothAdapter.currentDeviceAddress = devicesState.get(0).getAddress();
                                mbleService.broadcastUpdate(LFBluetootService.ACTION_GATT_CONNECTED);
                            }
                        } else if (devicesState.size() > 1) {//蓝牙连接数量>1
                            for (BluetoothDevice blue : devicesState) {

                                // The target device is marked current and broadcast. The continue
                                // skips the close loop, so its GATT client is kept.
                                if (blue.getAddress().equals(mbleService.aimAddress)) {
                                    mbleService.myBluetoothAdapter.currentDeviceAddress = mbleService.aimAddress;
                                    mbleService.broadcastUpdate(LFBluetootService.ACTION_GATT_CONNECTED);
                                    continue;
                                }
                                // Every other connected device has its clients closed and removed
                                // from gattList. The i-- keeps the index on the element that
                                // shifted into the removed slot.
                                for (int i = 0; i < mbleService.gattList.size(); i++) {

                                    String address = mbleService.gattList.get(i).getDevice()
                                            .getAddress();
                                    if (blue.getAddress().equals(address)) {
                                        mbleService.gattList.get(i).close();
                                        mbleService.gattList.remove(i--);
                                    }
                                }
                                Log.i(TAG, "mbleService.gattHashMap" + blue.getAddress());
                            }
                        } else if (devicesState.size() == 0) {
                            // No device is connected any more, so the connection address is
                            // cleared.
                            if (mbleService.connectedAddress != null)
                                mbleService.connectedAddress = null;
                        }
                    }

                    sleep(3000);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Each action name is prefixed with Constants.PREFERENCES_PREFENCE_NAME, so receivers must
     * filter on these exact strings. The EXTRA_ keys name the fields set by broadcastUpdate and
     * onReadRemoteRssi.
     */
    public static final String ACTION_START_SCAN = Constants.PREFERENCES_PREFENCE_NAME + ".ACTION_START_SCAN";
    public static final String ACTION_GATT_CONNECTED = Constants.PREFERENCES_PREFENCE_NAME + ".ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = Constants.PREFERENCES_PREFENCE_NAME + ".ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = Constants.PREFERENCES_PREFENCE_NAME + ".ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_BLE_REQUEST_PASSWORD = Constants.PREFERENCES_PREFENCE_NAME + ".ACTION_BLE_REQUEST_PASSWORD";
    public static final String ACTION_BLE_REQUEST_PASSWORD_AGAIN = Constants.PREFERENCES_PREFENCE_NAME + ".ACTION_BLE_REQUEST_PASSWORD_AGAIN";
    public static final String ACTION_DATA_AVAILABLE = Constants.PREFERENCES_PREFENCE_NAME + ".ACTION_DATA_AVAILABLE";
    public static final String ACTION_BLE_CODE_OK = Constants.PREFERENCES_PREFENCE_NAME + ".ACTION_BLE_CODE_OK";
    public static final String EXTRA_SERVICE_UUID = Constants.PREFERENCES_PREFENCE_NAME + ".EXTRA_SERVICE_UUID";
    public static final String EXTRA_CHARACTERISTIC_UUID = Constants.PREFERENCES_PREFENCE_NAME + ".EXTRA_CHARACTERISTIC_UUI";
    public static final String EXTRA_DATA = Constants.PREFERENCES_PREFENCE_NAME + ".EXTRA_DATA";
    public static final String EXTRA_TEXT = Constants.PREFERENCES_PREFENCE_NAME + ".EXTRA_TEXT";

    /**
     * Broadcast without extras, used for state changes.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Adds the characteristic's service UUID, its own UUID and its current raw value as a byte
     * array.
     */
    @SuppressLint("NewApi")
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        intent.putExtra(EXTRA_SERVICE_UUID, characteristic.getService().getUuid().toString());
        intent.putExtra(EXTRA_CHARACTERISTIC_UUID,
                characteristic.getUuid().toString());

        final byte[] data = characteristic.getValue();
        intent.putExtra(EXTRA_DATA, data);

        sendBroadcast(intent);

    }

    /**
     * Every bind receives the same LocalBinder instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // After using a given device, you should make sure that
        // BluetoothGatt.close() is called
        // such that resources are cleaned up properly. In this particular example,
        // close() is
        // invoked when the UI is disconnected from the Service.
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    // A service created again in this process sets up its own threads, so this one's end with it.
    @Override
    public void onDestroy() {
        if (scanner != null) scanner.interrupt();
        if (checkDevice != null) checkDevice.interrupt();
        super.onDestroy();
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    @SuppressLint("NewApi")
    public boolean initialize() {
        // Only the first successful call on this instance sets things up. Later calls return true
        // without rebuilding the adapter list, handler or threads.
        if (mbleService == this) return true;
        // The BluetoothManager is looked up once. A false result means the system returned no
        // BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }
        bleAdapter = bluetoothManager.getAdapter();
        if (bleAdapter == null) {
            return false;
        }
        // The Scanner is built with mLeScanCallback so that its start and stop calls use the same
        // callback as startScan.
        if (scanner == null) scanner = new Scanner(bleAdapter, mLeScanCallback);
        // The address lists are created together with CheckDevice, so they exist exactly once for
        // the service.
        if (checkDevice == null) {
            addAddress = new ArrayList<String>();
            oldAddress = new ArrayList<String>();
            checkDevice = new CheckDevice(bleAdapter);
            checkDevice.start();
        }

        // The Handler is bound to the Looper of the thread that calls initialize; showToast posts
        // to it.
        myBluetoothAdapter = new BleDevicesAdapter();
        mTimeHandler = new Handler();
        // Must be assigned before scanner.startScanning(), because the Scanner loop uses
        // mbleService on its first tick.
        mbleService = this;
        scanner.startScanning();
        gattList = Collections.synchronizedList(new ArrayList<BluetoothGatt>());
        return true;
    }

    /**
     * numTime holds the time of the last notification. isDate says a notification has arrived
     * since the last silence timeout. The scan callback compares them with the clock.
     */
    private Handler mTimeHandler;
    private long numTime = 0;
    private boolean isDate = false;

    /**
     * Returns true once a connection attempt has started, not when it succeeds; the outcome
     * arrives in executor.onConnectionStateChange. It needs initialize to have run, because
     * oldAddress is created there.
     */
    @SuppressLint("NewApi")
    public boolean connect(String aimAddress) {
        if (bleAdapter == null || aimAddress == null) {
            return false;
        }

        // The former GATT is closed, so a new connection leaves no client interface behind.
        if (gatt != null) {
            gatt.close();
        }

        this.aimAddress = aimAddress;
        final BluetoothDevice device = bleAdapter.getRemoteDevice(aimAddress);
        if (device == null) {
            return false;
        }
        // autoConnect false makes a direct connection attempt, and the shared executor receives
        // every callback for this client.
        gatt = device.connectGatt(this, false, executor);
        connectionState = STATE_CONNECTING;
        if (gatt != null) gatt.connect();
        // Remembers the address in oldAddress without duplicates. CheckDevice skips its checks
        // while this list does not exist.
        if (!oldAddress.contains(aimAddress))
            oldAddress.add(aimAddress);
        return true;
    }

    /**
     * Acts only when the current GATT client belongs to address; for any other valid address it
     * returns true and does nothing. Removing the stored password stops the scan callback from
     * reconnecting, because that callback connects only to addresses with a saved password.
     */
    @TargetApi(18)
    public boolean disconnect(String address) {
        if (address == null)
            return false;
        if (bleAdapter == null || address == null) {
            return false;
        }
        final BluetoothDevice device = bleAdapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        if (gatt != null && gatt.getDevice().getAddress().equals(address)) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
            if (aimAddress.equals(address)) {
                aimAddress = null;
            }
            removePassword(address);
            broadcastUpdate(ACTION_GATT_DISCONNECTED);
        }
        return true;
    }

    public String getAimAddress() {
        return aimAddress;
    }

    /**
     * Releases the GATT client without disconnecting first and without clearing the field.
     */
    @TargetApi(18)
    public void close() {
        if (gatt == null) {
            return;
        }
        gatt.close();
    }

    /**
     * Passwords are stored in MyApplication.preferences with the device address as the key; null
     * means none is saved.
     */
    public String getPassword(String address) {
        return MyApplication.preferences.getString(address, null);
    }

    /**
     * Writes the password under the address and also under PREFERENCES_BLUETOOTH_PASSWORD, which
     * keeps the last password saved. commit writes synchronously on the calling thread.
     */
    public void savePassword(String address, String password) {
        SharedPreferences.Editor editor = MyApplication.preferences.edit();
        editor.putString(address, password);
        editor.putString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, password);
        editor.commit();
    }

    /**
     * Removes only the per-address key; PREFERENCES_BLUETOOTH_PASSWORD keeps its value.
     */
    public void removePassword(String address) {
        SharedPreferences.Editor editor = MyApplication.preferences.edit();
        editor.remove(address);
        editor.commit();
    }

    /**
     * The result arrives in onCharacteristicRead, which broadcasts ACTION_DATA_AVAILABLE on
     * success.
     */
    @SuppressLint("NewApi")
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bleAdapter == null || gatt == null) {
            return;
        }
        gatt.readCharacteristic(characteristic);
    }

    @SuppressLint("NewApi")
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bleAdapter == null || gatt == null) {
            return;
        }
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Returns only whether the request was issued. The value arrives as text in EXTRA_TEXT from
     * onReadRemoteRssi.
     */
    @TargetApi(18)
    public boolean readRemoteRssi() {
        if (bleAdapter == null || gatt == null) {
            return false;
        }
        return gatt.readRemoteRssi();
    }

    /**
     * Returns null when no GATT client exists; the list is empty until discovery has finished.
     */
    @SuppressLint("NewApi")
    public List<BluetoothGattService> getSupportedGattServices() {
        if (gatt == null)
            return null;
        return gatt.getServices();
    }

    // GATT callbacks call this on a binder thread, which has no Looper; the toast is shown on the main thread.
    public void showToast(final String text, final boolean isLong) {
        mTimeHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isLong)
                    Toast.makeText(LFBluetootService.this, text, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(LFBluetootService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Encodes the text as UTF-8 and writes it once through sendData. Encoding failures are only
     * printed.
     */
    @SuppressLint("NewApi")
    public void sendString(String data) {
        // 密码指令不写入日志
        Log.i("sendData==", data.startsWith("CODE=") ? "CODE=***" : data);
        try {
            sendData(data.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BytesUtils.StringToBytes converts the text before a single write, and any exception it
     * throws is only printed.
     */
    @SuppressLint("NewApi")
    public void sendHexString(String hexString) {
        Log.i("sendDataHex==", hexString);
        try {
            sendData(BytesUtils.StringToBytes(hexString));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a single write attempt and ignores its boolean result. Nothing is written until
     * onServicesDiscovered has found writeCharacteristic, and data must be non-null because its
     * length is logged.
     */
    @SuppressLint("NewApi")
    public void sendData(byte[] data) {
        if (bleAdapter == null || gatt == null) {
            return;
        }
        if (writeCharacteristic != null) {
            writeCharacteristic.setValue(data);
            gatt.writeCharacteristic(writeCharacteristic);
        }
        Log.w("sendDataReturn==", "--bytesLen--" + data.length);
    }

    /**
     * Retries the write up to three times while writeCharacteristic returns false. Example: false,
     * false, true stops after the third call with bRet true; three false results leave bRet false
     * in the log.
     */
    @SuppressLint("NewApi")
    public void sendDataReturn(byte[] data) {
        if (bleAdapter == null || gatt == null) {
            return;
        }
        boolean bRet = false;
        if (writeCharacteristic != null) {
            writeCharacteristic.setValue(data);
            int i = 0;
            do {
                i++;
                bRet = gatt.writeCharacteristic(writeCharacteristic);
            } while ((bRet == false) && (i < 3));
        }
        Log.w("sendDataReturn==", "--bytesLen--" + data.length + "----" + bRet);
    }

    /**
     * Set false after discovery and true on CODE_OK. The silence timeout in the scan callback runs
     * only while it is true.
     */
    private boolean isCodeOk;

    /**
     * GATT事件回调
     */
    private final BluetoothGattExecutor executor = new BluetoothGattExecutor() {
        /**
         * 连接设备改变后回调
         * 处理蓝牙事件
         */
        @SuppressLint("NewApi")
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            BluetoothDevice devices = gatt.getDevice();
            Log.w("sendDConnectionState==", "--newState--" + newState + "--device--" + devices);

            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                currentDevice = devices;//連接设备
                myBluetoothAdapter.currentDeviceAddress = currentDevice.getAddress();//用于更改当前设备

                // The callback's client replaces the field, so later sends go to the device that
                // just connected.
                LFBluetootService.this.gatt = gatt;
                //获取设备服务，如果客户端连接到此设备
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // discoverServices runs 300 ms later on a separate thread, so this
                            // callback returns first.
                            Thread.sleep(300);
                            LFBluetootService.this.gatt.discoverServices();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Thread.currentThread().interrupt();
                    }
                }).start();

                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Recorded so that CheckDevice can close it later if several devices are
                // connected.
                gattList.add(gatt);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // connectionState is reset for any device, which lets the scan callback connect
                // again. The address and device fields are cleared only for the device that owned
                // connectedAddress.
                connectionState = STATE_DISCONNECTED;
                if (devices.getAddress().equals(connectedAddress)) {
                    connectedAddress = null;
                    currentDevice = null;
                }
                gatt.close();
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            } else if (newState == 133) {
                gatt.close();
                BluetoothDevice delay_device = gatt.getDevice();
                if (delay_device.getAddress().equals(aimAddress)) {
                    connect(delay_device.getAddress());
                }
            }
        }

        /**
         * 当你请求远程设备的远程服务。
         * 获取具体服务后执行回调
         * */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Cleared first so that characteristics from an earlier connection cannot mix with
                // this one.
                writeCharacteristic = null;
                readCharacteristic = null;

                // 获取GATT服务
                List<BluetoothGattService> gattServices = LFBluetootService.this.gatt.getServices();
                // Every service is searched, not only deviceService, and the last match for each
                // UUID wins.
                for (BluetoothGattService gattService : gattServices) {
                    UUID serviceUuid = gattService.getUuid();
                    Log.w(TAG, "Discovered Service:" + serviceUuid.toString());

                    //获取数据的特征值列表
                    List<BluetoothGattCharacteristic> chars = gattService
                            .getCharacteristics();
                    if (chars.isEmpty()) {
                        Log.w(TAG, "getCharacteristics is Empty!");
                    } else {
                        Log.w(TAG, "getCharacteristics isn't Empty!");
                    }
                    //uuid 比较和读/写/通知
                    for (BluetoothGattCharacteristic ch : chars) {
                        UUID charUuid = ch.getUuid();
                        Log.w(TAG, "Characteristic:" + charUuid.toString());

                        if (charUuid.equals(writeUUID)) {
                            writeCharacteristic = ch;
                        } else if (charUuid.equals(readUUID)) {
                            readCharacteristic = ch;
                        }
                    }
                }

                // Setup runs only when both characteristics exist. Three delayed threads set the
                // order: notifications at 200 ms, mutual authentication at 400 ms and the stored
                // password at 2500 ms.
                if (writeCharacteristic != null && readCharacteristic != null) {
                    // 為特征值 读/写 注册通知或写指示(indicate)
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                // Notifications are enabled locally, and then on the device by
                                // writing ENABLE_NOTIFICATION_VALUE to the 0x2902 configuration
                                // descriptor. Both steps are needed before onCharacteristicChanged
                                // fires.
                                gatt.setCharacteristicNotification(readCharacteristic, true);
                                BluetoothGattDescriptor descriptor = readCharacteristic
                                        .getDescriptor(CHARACTERISTIC_CONFIG);   // 写通知描述符
                                if (descriptor != null) {
                                    descriptor
                                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    gatt.writeDescriptor(descriptor);
                                }
                                Log.d(TAG, "ReadUUID Characteristic:" + readCharacteristic.getUuid().toString());

                                gatt.setCharacteristicNotification(writeCharacteristic, true);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Thread.currentThread().interrupt();
                        }
                    }).start();

                    //启动相互校验
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(400);
                                BleMutualAuthentication.getBleAuthentication().reset().startAuth();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Thread.currentThread().interrupt();
                        }
                    }).start();

                    //依据mac地址中读取密码
                    isCodeOk = false;
                    password = getPassword(gatt.getDevice().getAddress());
                    // Mirrors the address-keyed password into PREFERENCES_BLUETOOTH_PASSWORD. A
                    // null password removes that key, because putString with null acts as remove.
                    MyApplication.preferences.edit().putString(Constants.PREFERENCES_BLUETOOTH_PASSWORD, password).commit();

                    if (null != password) {//發送密码
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Sent after notifications and authentication have been set
                                    // up, so that the CODE_OK or CODE_NG reply can be received.
                                    Thread.sleep(2500);
                                    sendString("CODE=" + password);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Thread.currentThread().interrupt();
                            }
                        }).start();
                    } else//无密码
                    {
                        // With no stored password the UI is asked for one; the value it places in
                        // password is saved on the first CODE_OK.
                        broadcastUpdate(ACTION_BLE_REQUEST_PASSWORD);
                    }

                    faultPasswordOfTimes = 0;//多少次错误密码
                    isFirstReceiveCODE_OK = true;

                    Log.d(TAG, "WriteUUID Characteristic:" + writeCharacteristic.getUuid().toString());
                }
                // Broadcast after any successful discovery, even when the characteristics were not
                // found.
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        /**
         * 读操作后回调
         * */
        @SuppressLint("NewApi")
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.i("=====", "ACTION_DATA_AVAILABLE====");

            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        /**
         * 数据返回后回调
         * 接收数据
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Each notification is decoded as UTF-8 and handed to BleMutualAuthentication 300 ms
            // later on its own thread, while this callback goes on with the same text.
            byte[] rxBytes = characteristic.getValue();
            String data = null;
            try {
                data = new String(rxBytes, "UTF-8");
                final String finalString = data;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(300);
                            BleMutualAuthentication.getBleAuthentication().recieveResult(finalString);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Thread.currentThread().interrupt();
                    }
                }).start();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // A notification from a device other than connectedAddress makes that device current.
            String readAddress = gatt.getDevice().getAddress();
            if (!readAddress.equals(connectedAddress)) {
                currentDevice = gatt.getDevice();
            }

            if (!(readAddress.equals(myBluetoothAdapter.currentDeviceAddress))) {//防止重复
                myBluetoothAdapter.currentDeviceAddress = gatt.getDevice().getAddress();
                myBluetoothAdapter.notifyDataSetChanged();
            }

            // Only exact matches count. CODE_OK resets the failure count, saves the password on
            // the first success of this connection, records the address as connected and
            // broadcasts ACTION_BLE_CODE_OK.
            if (data.equals("CODE_OK")) {
                isCodeOk = true;
                if (faultPasswordOfTimes != 0)
                    faultPasswordOfTimes = 0;//清零计数器
                if (isFirstReceiveCODE_OK) {//需要存储密码
                    isFirstReceiveCODE_OK = false;
                    savePassword(readAddress, password);
                }
                connectedAddress = gatt.getDevice().getAddress();
                broadcastUpdate(ACTION_BLE_CODE_OK, characteristic);
            } else if (data.equals("CODE_NG")) {
                // Example: NG and then NG give two ACTION_BLE_REQUEST_PASSWORD_AGAIN broadcasts. A
                // third NG resets the count, removes the password, disconnects and shows a long
                // toast.
                faultPasswordOfTimes++;
                if (faultPasswordOfTimes >= 3) {//密码错误次数过多，解除绑定

                    faultPasswordOfTimes = 0;
                    removePassword(readAddress);
                    disconnect(readAddress);
                    showToast(getResources().getString(R.string.bluetooth_alert_connect_error3_message), true);
                } else
                    broadcastUpdate(ACTION_BLE_REQUEST_PASSWORD_AGAIN);
            }

            // Every notification, CODE_OK included, is also broadcast as data and stamps numTime
            // for the silence check.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            numTime = System.currentTimeMillis();
            isDate = true;
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                intent.putExtra(EXTRA_TEXT, Integer.toString(rssi));
                sendBroadcast(intent);
            }
        }

        @Override
        public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
            super.onConnectionUpdated(gatt, interval, latency, timeout, status);
            // The version check is needed because requestConnectionPriority exists only from API
            // 21.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // requestConnection counts 0 to 200 and then wraps. High priority is requested at
                // counts 0 and 100, which is twice every 201 updates.
                if (requestConnection < 200) {
                    if (requestConnection % 100 == 0)
                        requestConnectionPriority(gatt, BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    requestConnection++;
                } else {
                    requestConnection = 0;
                }
            }
        }

        // Asks for the given connection priority and logs whether the request was accepted.
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public void requestConnectionPriority(BluetoothGatt gatt, int connectionPriority) {
            if (gatt != null) {
                boolean b = gatt.requestConnectionPriority(connectionPriority);
                Log.w("wsh", " requestConnectionPriority : " + b);
            }
        }
    };

    /**
     * Counter for onConnectionUpdated. It is shared by all clients because they all use the same
     * executor.
     */
    private int requestConnection = 0;

    /**
     * Handles every scan result: it checks for notification silence, keeps devices that advertise
     * deviceService, lists them and connects when idle.
     */
    private @SuppressLint("NewApi")
    LeScanCallback mLeScanCallback = new LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // 超过3秒未收到数据，视为连接已断开，重新扫描
            if (isDate && isCodeOk) {
                // The check runs only when a scan result arrives. Example: last notification at t
                // and a result at t+3001 ms resets the state and closes the scan window; after a
                // 600 ms sleep on this callback thread, startScan opens a new window.
                long date = System.currentTimeMillis();
                long intervalTime = date - numTime;
                if (intervalTime > 3000) {
                    isDate = false;
                    broadcastUpdate(ACTION_GATT_DISCONNECTED);
                    stopScan();
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    try {
                        Thread.sleep(600);
                        startScan();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Advertisements carry 128-bit UUIDs in reversed byte order. The reversed, uppercased
            // service UUID is therefore searched for as text in the record's hex form from
            // BytesUtils.BytesToString.
            String scanRecordHex = BytesUtils.BytesToString(scanRecord);

            if (scanRecordHex.contains(UuidFilter(deviceService.toString()).toUpperCase())) {
                if (!addAddress.contains(device.getAddress()))
                    addAddress.add(device.getAddress());

                // A connection needs an idle state and a saved password. connectionState is set to
                // connecting first, so results that arrive before the connection completes skip
                // this device.
                boolean isAvailableState = false;
                synchronized (this) {
                    if (connectionState == STATE_DISCONNECTED)
                        isAvailableState = true;
                }
                if (isAvailableState) {//空闲状态才连接
                    if (null != getPassword(device.getAddress())) {//该设备存储有密码才连接
                        Log.e(TAG, "onLeScan: connecting--" + device.getName() + "\n " + device.getAddress());
                        connectionState = STATE_CONNECTING;
                        connect(device.getAddress());//连接该设备
                    }
                }
                // Every matching device is handed to the list adapter, whether or not a connection
                // started.
                myBluetoothAdapter.addDevice(device, rssi, scanRecordHex);
            }
        }

    };

    /**
     * Removes the dashes and reverses the order of the two-character pairs. Example:
     * 1a764880-c42d-11e5-953d-0002a5d5c51b becomes 1bc5d5a502003d95e5112dc48048761a.
     */
    private String UuidFilter(String uuid) {
        String UuidNumbers = "";
        uuid = uuid.replace("-", "");//将-去掉
        for (int i = 0; i < (uuid.length() / 2); i++) {//将uuid倒序输出
            UuidNumbers = UuidNumbers + uuid.substring((uuid.length() - 2 * i - 2), (uuid.length() - 2 * i));
        }
        return UuidNumbers;
    }
}
