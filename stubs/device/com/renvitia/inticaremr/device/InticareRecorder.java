/*
 * Stand-in for the INTICARE chest ECG recorder, the Bluetooth LE device the app measures with, which
 * can't be had here. It is served through Robolectric's Bluetooth shadows: it advertises under its
 * INTICARE name and its own MAC to the adapter's LE scan callbacks, answers connectGatt with one
 * service holding BlueConst's write and notify characteristics (the notify one with its CCCD), and,
 * once notifications are on, notifies the 20-byte packets that BluetoothLeService and GattUtils
 * parse: status packets (battery level, pulse, accelerometer samples), the device-info packet on
 * the 06FF command, and, between the start and stop commands, ECG packets of nine samples from an
 * ECG it synthesizes at the heart rate its caller sets. Its time is the main looper's clock.
 */
package com.renvitia.inticaremr.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.renvitia.inticaremr.bluetooth.GattUtils;
import com.renvitia.inticaremr.bluetooth.define.BlueConst;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public final class InticareRecorder {

    public static final String NAME = "INTICARE_A107";
    public static final String ADDRESS = "C8:FD:19:4A:A1:07";
    /** The Nordic UART service that holds BlueConst's two channels. */
    static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");

    static final int SAMPLE_RATE = 250, POINTS_PER_PACKET = 9;
    /** 9 samples at 250 Hz: one ECG packet every 36 ms. */
    static final long ECG_PERIOD_MS = 1000L * POINTS_PER_PACKET / SAMPLE_RATE;
    /** The accelerometer samples at 25 Hz, five samples to a status packet. */
    static final int AXIS_RATE = 25, AXIS_PER_PACKET = 5;
    static final long STATUS_PERIOD_MS = 1000L * AXIS_PER_PACKET / AXIS_RATE;
    static final long ADVERTISE_PERIOD_MS = 200, CONNECT_DELAY_MS = 100;
    /** Accelerometer counts per g (8-bit, ±2 g). */
    static final int ONE_G = 64;
    static final byte CMD_INFO = (byte) 0xFF;
    static final byte CMD_START = GattUtils.hexStringToByteArray(BlueConst.CMD_ECG_START)[1];
    static final byte CMD_STOP = GattUtils.hexStringToByteArray(BlueConst.CMD_ECG_STOP)[1];

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final Random random = new Random(7);

    private boolean inRange;
    private int heartRate = 72;
    private boolean irregular;
    private boolean leadOff;
    private int batteryLevel = 3;
    private int stepsPerMinute;

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChannel;
    private boolean notifying;
    private boolean streaming;
    private int packetNumber;
    private int marker;
    private long sample;
    private long axisSample;
    private final ArrayDeque<Long> beats = new ArrayDeque<>();
    private long lastBeat;

    /** A recorder switched on and in range of the phone: it advertises until a phone connects. */
    public static InticareRecorder switchOn() {
        InticareRecorder recorder = new InticareRecorder();
        recorder.backInRange();
        return recorder;
    }

    private InticareRecorder() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(NAME);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(this::onConnectGatt);
    }

    /** The wearer's heart rate, in beats per minute, from the next beat on. */
    public InticareRecorder heartRate(int bpm) {
        heartRate = bpm;
        return this;
    }

    /** An irregularly irregular rhythm (RR intervals vary by up to ±30 %, no P waves), or a regular one. */
    public InticareRecorder irregular(boolean on) {
        irregular = on;
        return this;
    }

    /** The electrodes lose (or regain) skin contact: a flat signal, and the packets' contact bit cleared. */
    public InticareRecorder leadOff(boolean off) {
        leadOff = off;
        return this;
    }

    /** The battery level, 0 to 3, as the status packet carries it. */
    public InticareRecorder batteryLevel(int level) {
        batteryLevel = level & 0x03;
        return this;
    }

    /** The wearer walks at this cadence (0: still). */
    public InticareRecorder walk(int stepsPerMinute) {
        this.stepsPerMinute = stepsPerMinute;
        return this;
    }

    /** The wearer presses the mark button: the next ECG packet carries the start marker. */
    public void mark() {
        marker = 1;
    }

    /** The wearer presses SOS: the next ECG packet carries the end marker. */
    public void sos() {
        marker = 2;
    }

    /** The recorder leaves the phone's range: a connection drops and nothing is advertised. */
    public void outOfRange() {
        inRange = false;
        handler.removeCallbacksAndMessages(null);
        if (gatt != null) {
            BluetoothGatt dropped = gatt;
            disconnected();
            shadowOf(dropped).notifyDisconnection(ADDRESS);
        }
    }

    /** The recorder comes (back) into range and advertises. */
    public void backInRange() {
        inRange = true;
        handler.removeCallbacks(advertise);
        handler.post(advertise);
    }

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!inRange || gatt != null) return;
            byte[] record = advertisingRecord();
            for (BluetoothAdapter.LeScanCallback callback
                    : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
                callback.onLeScan(device, -58, record);
            }
            handler.postDelayed(this, ADVERTISE_PERIOD_MS);
        }
    };

    // Flags (LE general discoverable, no BR/EDR), then the complete local name.
    private static byte[] advertisingRecord() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[31];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length + 1);
        record[4] = 0x09;
        System.arraycopy(name, 0, record, 5, name.length);
        return record;
    }

    // ======================================== the GATT server side

    private void onConnectGatt(BluetoothGatt newGatt) {
        if (!inRange) return;
        handler.postDelayed(() -> {
            if (!inRange) return;
            if (gatt != null) disconnected();
            gatt = newGatt;
            ShadowBluetoothGatt shadow = shadowOf(newGatt);
            app = shadow.getGattCallback();
            shadow.setGattCallback(new Radio());
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BlueConst.UUID_WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            notifyChannel = new BluetoothGattCharacteristic(BlueConst.UUID_READ,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            notifyChannel.addDescriptor(new BluetoothGattDescriptor(BlueConst.UUID_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notifyChannel);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(notifyChannel);
            shadow.notifyConnection(ADDRESS);
        }, CONNECT_DELAY_MS);
    }

    private void disconnected() {
        gatt = null;
        notifying = false;
        streaming = false;
        marker = 0;
        handler.removeCallbacks(statusTask);
        handler.removeCallbacks(ecgTask);
        if (inRange) backInRange();
    }

    /** What the phone's stack hands the recorder (writes) and the app's callback in between. */
    private final class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) disconnected();
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (g == gatt && BlueConst.UUID_WRITE.equals(c.getUuid())) command(c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (g == gatt && BlueConst.UUID_CONFIG.equals(d.getUuid()) && d.getCharacteristic() == notifyChannel) {
                boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (on && !notifying) handler.postDelayed(statusTask, STATUS_PERIOD_MS);
                notifying = on;
            }
            app.onDescriptorWrite(g, d, status);
        }
    }

    // A command is a length byte 06, a command byte and five parameter bytes.
    private void command(byte[] value) {
        if (value == null || value.length != 7 || value[0] != 0x06) return;
        byte command = value[1];
        if (command == CMD_INFO) {
            handler.post(() -> notifyPacket(deviceInfo()));
        } else if (command == CMD_START && !streaming) {
            streaming = true;
            packetNumber = 0;
            handler.postDelayed(ecgTask, ECG_PERIOD_MS);
        } else if (command == CMD_STOP) {
            streaming = false;
            marker = 0;
            handler.removeCallbacks(ecgTask);
        }
    }

    private void notifyPacket(byte[] packet) {
        if (gatt == null || !notifying) return;
        notifyChannel.setValue(packet);
        app.onCharacteristicChanged(gatt, notifyChannel, packet);
    }

    // Device info: 0xFF, hardware and firmware versions, then the recorder's MAC.
    private static byte[] deviceInfo() {
        byte[] packet = new byte[20];
        packet[0] = (byte) 0xFF;
        packet[1] = 0x02;
        packet[2] = 0x01;
        packet[3] = 0x03;
        String[] mac = ADDRESS.split(":");
        for (int i = 0; i < mac.length; i++) packet[4 + i] = (byte) Integer.parseInt(mac[i], 16);
        return packet;
    }

    // ======================================== status packets

    private final Runnable statusTask = new Runnable() {
        @Override
        public void run() {
            if (gatt == null || !notifying) return;
            notifyPacket(statusPacket());
            handler.postDelayed(this, STATUS_PERIOD_MS);
        }
    };

    // 0x80 + the device's own pulse rate; battery level in byte 1's low bits; five x/y/z samples of
    // the accelerometer (signed bytes) in bytes 2-16; the chip kind in byte 17.
    private byte[] statusPacket() {
        byte[] packet = new byte[20];
        packet[0] = (byte) (0x80 + (leadOff ? 0 : Math.min(heartRate, 0x7E)));
        packet[1] = (byte) batteryLevel;
        for (int i = 0; i < AXIS_PER_PACKET; i++, axisSample++) {
            double phase = 2 * Math.PI * stepsPerMinute / 60.0 * axisSample / AXIS_RATE;
            double bounce = stepsPerMinute == 0 ? 0 : Math.sin(phase);
            packet[2 + i * 3] = (byte) Math.round(4 * bounce);
            packet[3 + i * 3] = (byte) Math.round(ONE_G + 0.35 * ONE_G * bounce);
            packet[4 + i * 3] = (byte) Math.round(0.2 * ONE_G * (stepsPerMinute == 0 ? 0 : Math.cos(phase)));
        }
        packet[17] = 1;
        return packet;
    }

    // ======================================== ECG packets

    private final Runnable ecgTask = new Runnable() {
        @Override
        public void run() {
            if (gatt == null || !streaming) return;
            notifyPacket(ecgPacket());
            handler.postDelayed(this, ECG_PERIOD_MS);
        }
    };

    // Byte 0: bit 6 set while the electrodes touch the skin, bits 4-5 the user's marker (1 mark,
    // 2 SOS), bits 0-3 and byte 1 the 12-bit packet number; then nine signed 16-bit big-endian
    // samples in microvolts.
    private byte[] ecgPacket() {
        byte[] packet = new byte[20];
        packet[0] = (byte) ((leadOff ? 0 : 0x40) | (marker << 4) | ((packetNumber >> 8) & 0x0F));
        packet[1] = (byte) packetNumber;
        marker = 0;
        packetNumber = (packetNumber + 1) & 0xFFF;
        for (int i = 0; i < POINTS_PER_PACKET; i++) {
            int microvolts = leadOff ? 0 : (int) Math.round(ecgSample(sample));
            sample++;
            packet[2 + i * 2] = (byte) (microvolts >> 8);
            packet[3 + i * 2] = (byte) microvolts;
        }
        return packet;
    }

    // The sum of the P, Q, R, S and T waves of the beats around sample n, plus a little noise.
    private double ecgSample(long n) {
        if (beats.isEmpty()) lastBeat = n + SAMPLE_RATE / 4;
        while (beats.isEmpty() || beats.peekLast() < n + SAMPLE_RATE / 2) {
            if (!beats.isEmpty()) lastBeat += nextInterval();
            beats.addLast(lastBeat);
        }
        while (beats.peekFirst() < n - SAMPLE_RATE / 2) beats.removeFirst();
        double v = 8 * random.nextGaussian();
        double rr = 60.0 / heartRate;
        for (long beat : beats) {
            double t = (n - beat) / (double) SAMPLE_RATE;
            if (!irregular) v += wave(t, -0.16, 0.025, 120);
            v += wave(t, -0.025, 0.008, -120) + wave(t, 0, 0.010, 1100) + wave(t, 0.028, 0.010, -250);
            v += wave(t, 0.25 * Math.sqrt(rr), 0.045, 280);
        }
        return v;
    }

    private long nextInterval() {
        double rr = 60.0 / heartRate;
        if (irregular) rr *= 1 + 0.3 * (2 * random.nextDouble() - 1);
        return Math.round(rr * SAMPLE_RATE);
    }

    private static double wave(double t, double centre, double width, double microvolts) {
        double d = (t - centre) / width;
        return microvolts * Math.exp(-d * d / 2);
    }
}
