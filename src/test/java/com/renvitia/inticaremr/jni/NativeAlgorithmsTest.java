/*
 * Builds a BluetoothLeService under Robolectric and connects it to a shadow remote device.
 * Synthetic packets are then fed through the GATT callback that was captured, so the data takes
 * the app's real path into BlueManager and the native routines. ECG packets are built from beat
 * positions as Gaussian-shaped waves plus seeded noise. Status packets carry a simulated
 * accelerometer. Results are read from the manager's health record, from MSG_STEP messages, or
 * from algorithmHrv afterwards.
 */
package com.renvitia.inticaremr.jni;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;
import android.os.Message;

import com.renvitia.inticaremr.bean.EcgDisease;
import com.renvitia.inticaremr.bean.ElectrocardioBO;
import com.renvitia.inticaremr.bluetooth.BlueManager;
import com.renvitia.inticaremr.bluetooth.define.BlueConst;
import com.renvitia.inticaremr.bluetooth.service.BluetoothLeService;
import com.renvitia.inticaremr.lib.core.BaseHandler;
import com.renvitia.inticaremr.lib.define.ID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native stand-ins (stubs/native) as the app calls them: ECG packets through
 * BluetoothLeService into algorithmMain and on to the measurement's record, status packets into the
 * step counter, and algorithmHrv over the RR intervals algorithmMain kept.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAlgorithmsTest {

    /**
     * The fixed seed makes the noise and the random RR intervals identical on every run, so the
     * rhythm result can be reproduced.
     */
    private final Random random = new Random(3);
    private BlueManager manager;
    private final List<Integer> steps = new ArrayList<>();
    private BaseHandler screen;
    private BluetoothGatt gatt;
    /**
     * packetNumber and sample persist across sendEcg calls, so a second call continues the same
     * stream without a gap.
     */
    private int packetNumber;
    private int sample;

    @Before
    public void measure() {
        manager = BlueManager.instance();
        screen = new BaseHandler() {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == ID.MSG_STEP) steps.add((Integer) msg.obj);
            }
        };
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        service.initialize();
        service.setListener(manager);
        String address = "C8:FD:19:4A:A1:07";
        service.connect(address);
        // The shadow device records the BluetoothGatt that connect opened, and notify later
        // invokes that object's callback.
        gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts().get(0);
        manager.startBlueMsg();
        service.init();
        screen.addSelf(screen);
    }

    @After
    public void stop() {
        manager.stopBlueMsg(false);
        screen.removeSelf(screen);
    }

    private void notify(byte[] packet) {
        // Wraps the bytes in a characteristic with the read UUID and calls onCharacteristicChanged
        // directly, as if the device had notified.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BlueConst.UUID_READ, 0, 0);
        characteristic.setValue(packet);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    /** The next seconds of an ECG with a QRS of 1.2 mV at each beat (a sample number), a T wave and
     * noise, as the device's packets of nine samples. */
    private void sendEcg(List<Integer> beats, int seconds) {
        // The stream runs at 250 samples a second, and the packet number wraps at 12 bits. A
        // packet always holds nine samples, so the loop can run up to eight samples past end.
        for (int end = sample + seconds * 250; sample < end; packetNumber = (packetNumber + 1) & 0xFFF) {
            byte[] packet = new byte[20];
            // The first byte is 0x40 with the top four bits of the packet number in its low
            // nibble; the second byte holds the low eight bits.
            packet[0] = (byte) (0x40 | packetNumber >> 8);
            packet[1] = (byte) packetNumber;
            for (int i = 0; i < 9; i++, sample++) {
                double microvolts = 10 * random.nextGaussian();
                for (int beat : beats) {
                    // t is the time in seconds from the beat. The first term is a spike with σ =
                    // 0.01 s, and the second is a smaller wave 0.25 s later with σ ≈ 0.045 s.
                    double t = (sample - beat) / 250.0;
                    microvolts += 1200 * Math.exp(-t * t / 2e-4) + 250 * Math.exp(-(t - 0.25) * (t - 0.25) / 4e-3);
                }
                // The value is truncated to int and split big-endian; the low byte's cast keeps
                // only its eight bits.
                packet[2 + 2 * i] = (byte) ((int) microvolts >> 8);
                packet[3 + 2 * i] = (byte) microvolts;
            }
            notify(packet);
        }
    }

    /** The beats (sample numbers) from the first on, the given RR intervals (in samples) apart. */
    private static List<Integer> beats(int first, int[] rr) {
        // Returns rr.length + 1 beats placed at the running sum. For example, first 50 with rr
        // {200, 200} gives 50, 250 and 450.
        List<Integer> beats = new ArrayList<>(List.of(first));
        for (int interval : rr) beats.add(first += interval);
        return beats;
    }

    @Test
    public void heartRateAndRhythmFromTheEcgTheServiceReceives() {
        // 75 beats a minute: an RR of 200 samples, for 20 s
        int[] regular = new int[25];
        Arrays.fill(regular, 200);
        sendEcg(beats(50, regular), 20);
        ElectrocardioBO record = manager.getHealthRecord();
        String[] rates = record.getHeartRateValues().split(",");
        // An RR of 200 samples at 250 a second is 0.8 s, and 60 / 0.8 = 75.
        assertEquals("75", rates[rates.length - 1]);
        assertTrue(record.getEcgDisease().isEmpty());

        // then 40 s of RR intervals between 150 and 250 samples at random: atrial fibrillation
        int[] irregular = new int[52];
        // nextInt(101) gives 0 to 100, so each interval is 150 to 250 samples, or 0.6 to 1.0 s.
        for (int i = 0; i < irregular.length; i++) irregular[i] = 150 + random.nextInt(101);
        // This starts at 5200, past the roughly 5000 samples already sent. 52 intervals averaging
        // 200 span about the 40 s that is fed.
        sendEcg(beats(5200, irregular), 40);
        List<EcgDisease> diseases = record.getEcgDisease();
        assertEquals(1, diseases.size());
        assertEquals("心房颤动", diseases.get(0).getName());
    }

    @Test
    public void hrvIndicesFromTheMeasuredRrIntervals() {
        // 200 s at 60 a minute, breathing (0.25 Hz) lengthens and shortens RR by up to 40 ms
        int[] rr = new int[200];
        double sum = 0, sumSquares = 0, successive = 0;
        for (int i = 0; i < rr.length; i++) {
            // sin(πi/2) cycles through 0, 1, 0 and −1, so RR repeats 250, 260, 250 and 240
            // samples: a 4 s period at one beat a second.
            rr[i] = 250 + (int) Math.round(10 * Math.sin(Math.PI * i / 2));
            // Each sample is 4 ms at 250 a second.
            double ms = rr[i] * 4;
            sum += ms;
            sumSquares += ms * ms;
            if (i > 0) successive += Math.pow(ms - rr[i - 1] * 4.0, 2);
        }
        double mean = sum / rr.length;
        // This is the population SDNN, computed as sqrt(E[x²] − mean²).
        double sdnn = Math.sqrt(sumSquares / rr.length - mean * mean);
        // RMSSD is taken over the 199 successive differences.
        double rmssd = Math.sqrt(successive / (rr.length - 1));
        // 202 s covers the 200 intervals of about 1 s each, plus the first beat at sample 50.
        sendEcg(beats(50, rr), 202);

        float[] lifeIndex = new float[5];
        // Only lifeIndex is read. The routine works from the RR intervals kept by the earlier ECG
        // feed, so it runs after sendEcg.
        JniDeal.getInstance().algorithmHrv(lifeIndex, new float[7], new float[2048], new float[2048]);
        assertEquals(60, lifeIndex[0], 0.5);
        // fast (respiratory) variation only: the parasympathetic side leads, little stress
        assertTrue(lifeIndex[4] < -0.4);
        assertTrue(lifeIndex[1] < 1);
        // With RR repeating 1000, 1040, 1000 and 960 ms, SDNN is √800 ≈ 28.3, so index 2 should be
        // near 3.45. Every successive difference is 40 ms, so RMSSD is 40 and index 3 should be
        // near 80.
        assertEquals((80 - sdnn) / 15, lifeIndex[2], 0.1);
        assertEquals(2 * rmssd, lifeIndex[3], 3);
    }

    @Test
    public void stepsFromTheAccelerationOfAWalk() {
        // 100 steps a minute for 30 s: the body bounces 0.35 g (64 counts a g) once a step, 25 samples a second
        for (int sample = 0; sample < 30 * 25; ) {
            byte[] packet = new byte[20];
            // The first byte is 0x80 plus 75. Each of the five samples takes three bytes from byte
            // 2: the first stays 0, the second carries 64 ± 22 counts, and the third swings 13
            // counts a quarter-cycle out of phase.
            packet[0] = (byte) (0x80 + 75);
            for (int i = 0; i < 5; i++, sample++) {
                // The phase advances 100/60 cycles a second over 25 samples a second, which is one
                // cycle per step.
                double phase = 2 * Math.PI * 100 / 60.0 * sample / 25;
                packet[3 + 3 * i] = (byte) Math.round(64 + 22 * Math.sin(phase));
                packet[4 + 3 * i] = (byte) Math.round(13 * Math.cos(phase));
            }
            notify(packet);
        }
        // Step counts are posted to the main looper, so idling delivers them. 100 a minute over
        // 29.6 s is about 49.3, and the last count must be within 1 of 49.
        shadowOf(Looper.getMainLooper()).idle();
        // the counter is given 20 samples at a time: 740 of them, 29.6 s
        assertEquals(49, steps.get(steps.size() - 1), 1);
    }
}
