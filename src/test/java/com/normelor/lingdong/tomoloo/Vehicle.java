package com.normelor.lingdong.tomoloo;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.normelor.lingdong.tomoloo.utils.Constants;
import com.normelor.lingdong.tomoloo.utils.MyApplication;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Test helper: plays the vehicle through Robolectric's Bluetooth shadows. It advertises the service in its
 * scan record, offers the write and notify characteristics, answers the password and the text queries the
 * way reading A §4 describes, keeps what the app wrote, and sends the frames a test gives it.
 */
public final class Vehicle extends BluetoothGattCallback {
    static final String ADDRESS = "C0:4A:00:11:22:33";
    static final UUID SERVICE = UUID.fromString("1a764880-c42d-11e5-953d-0002a5d5c51b");
    static final UUID WRITE = UUID.fromString("1a764881-c42d-11e5-953d-0002a5d5c51b");
    static final UUID NOTIFY = UUID.fromString("1a764884-c42d-11e5-953d-0002a5d5c51b");

    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
    /** Everything the app wrote, as text (commands) or upper-case hex (frames starting with AA). */
    final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Every GATT link the app opened to the vehicle, the first first. */
    final List<BluetoothGatt> links = new ArrayList<>();
    String password = "123456";
    String unit = "0";
    String lock = "0";
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    /** Bluetooth on, the vehicle in range. */
    Vehicle() {
        shadowOf(adapter).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(device).setName("Tomoloo");
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            links.add(g);
            app = shadowOf(g).getGattCallback();
            shadowOf(g).setGattCallback(this);
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            notify = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(notify);
            shadowOf(g).addDiscoverableService(service);
        });
    }

    /** The app knows the vehicle's password: on hearing it, the service connects and logs in (CODE_OK handled). */
    void connect() {
        MyApplication.preferences.edit().putString(ADDRESS, password).commit();
        advertise();
        App.waitFor(() -> received.contains("CODE=" + password));
        App.waitFor(() -> MyApplication.preferences.getBoolean(Constants.PREFERENCES_ISCONNECT, false));
    }

    /** One advertisement, once the app scans, heard by every scan: flags, then the 128-bit service UUID (little-endian). */
    void advertise() {
        App.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        byte[] record = new byte[21];
        record[0] = 2;
        record[1] = 1;
        record[2] = 6;
        record[3] = 17;
        record[4] = 7;
        long[] halves = {SERVICE.getLeastSignificantBits(), SERVICE.getMostSignificantBits()};
        for (int i = 0; i < 16; i++) {
            record[5 + i] = (byte) (halves[i / 8] >>> (8 * (i % 8)));
        }
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, record);
        }
    }

    boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Sends a notification: a text reply or a frame written in hex ("AAA1..."). */
    void send(String textOrHex) {
        send(textOrHex.startsWith("AA") ? hex(textOrHex) : textOrHex.getBytes(StandardCharsets.UTF_8));
    }

    void send(byte[] value) {
        notify.setValue(value);
        app.onCharacteristicChanged(gatt, notify);
    }

    /** A 10-byte frame AA t d2..d7 X BB from its six data bytes in hex, with the XOR check byte X of bytes 0-7. */
    static String frame(String type, String data) {
        byte[] f = hex("AA" + type + data + "00BB");
        for (int i = 0; i < 8; i++) {
            f[8] ^= f[i];
        }
        return hex(f);
    }

    /** Runs the main looper's tasks due in the next ms milliseconds (the app's delayed sends). */
    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] value = c.getValue();
        String text = (value[0] & 0xff) == 0xAA ? hex(value) : new String(value, StandardCharsets.UTF_8);
        if (text.startsWith("CODE=")) {
            send(text.equals("CODE=" + password) ? "CODE_OK" : "CODE_NG");
        } else if (text.equals("+UNIT=?")) {
            send("+UNIT=" + unit);
        } else if (text.equals("+LOCK=?")) {
            send("+LOCK=" + lock);
        } else if (text.startsWith("+UNIT=")) {
            unit = text.substring(6);
        } else if (text.startsWith("+LOCK=")) {
            lock = text.substring(6);
        }
        received.add(text);   // once answered, so that a test waiting for it finds the answer sent
    }

    // the rest goes on to the app as the link delivers it
    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
        app.onCharacteristicChanged(g, c);
    }
}
