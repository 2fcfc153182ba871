// Joins the stand-in Freescan device (stubs/device/Freescan.java) to the app under Robolectric:
// this BluetoothDevice shadow bonds with a stand-in in range and opens the RFCOMM link to it, and
// the Adapter shadow lets the app's LE scans find it. Both are registered for every test (and the
// start) in src/test/resources/robolectric.properties.
package device;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothDevice.class)
public class FreescanStandIn extends ShadowBluetoothDevice {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    @RealObject
    private BluetoothDevice realDevice;

    /**
     * Makes the phone ready to reach the device (Bluetooth on; location allowed and on, which
     * Android's scans need) and puts the stand-in in range: the app's scans find it as a
     * dual-mode device named freescan.name, and it bonds and connects over RFCOMM.
     */
    public static BluetoothDevice putInRange(Freescan freescan) {
        Application phone = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(phone).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Shadows.shadowOf((LocationManager) phone.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Adapter radio = Shadow.extract(adapter);
        radio.setEnabled(true);
        radio.inRange.put(freescan.address, freescan);
        BluetoothDevice device = adapter.getRemoteDevice(freescan.address);
        FreescanStandIn shadow = Shadow.extract(device);
        shadow.setName(freescan.name);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        return device;
    }

    private Freescan inRange() {
        Adapter radio = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
        return radio.inRange.get(realDevice.getAddress());
    }

    /** The stand-in accepts the bond at once, and the system broadcasts it. */
    @Implementation
    protected boolean createBond() {
        if (inRange() == null) {
            return super.createBond();
        }
        setBondState(BluetoothDevice.BOND_BONDED);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, realDevice)
                        .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        return true;
    }

    /**
     * A socket to the stand-in's serial port. What the app writes goes to the device; its answers
     * come back from a thread of their own, as from the radio, a pipe's fill (1024 bytes) at a
     * time once the app has read the last (a full pipe would hold the writer up to a second).
     * The connect completes after the main thread's current work, as a real one takes a moment.
     */
    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid)
            throws IOException {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new IOException("Bluetooth is off");
        }
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        Freescan freescan = inRange();
        if (freescan == null || !SERIAL_PORT.equals(uuid)) {
            link.setConnectException(new IOException("no such service in range"));
            return socket;
        }
        ExecutorService air = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "Freescan stand-in");
            thread.setDaemon(true);
            return thread;
        });
        PipedOutputStream toApp = link.getInputStreamFeeder();
        link.setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                byte[] answer = freescan.receive(b, off, len);
                air.execute(() -> {
                    try {
                        for (int i = 0; i < answer.length; i += 1024) {
                            while (socket.getInputStream().available() > 0) {
                                Thread.sleep(1);
                            }
                            toApp.write(answer, i, Math.min(1024, answer.length - i));
                        }
                        toApp.flush();
                    } catch (IOException | InterruptedException e) {
                        // the app closed the link
                    }
                });
            }

            @Override
            public void close() {
                air.shutdown();
            }
        });
        link.blockConnect();
        new Handler(Looper.getMainLooper()).post(link::unblockConnect);
        return socket;
    }

    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        final Map<String, Freescan> inRange = new ConcurrentHashMap<>();

        /** Stand-ins in range answer each scan, on the main thread as scan results come. */
        @Implementation
        protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
            boolean started = super.startLeScan(serviceUuids, callback);
            for (Freescan freescan : inRange.values()) {
                BluetoothDevice device =
                        BluetoothAdapter.getDefaultAdapter().getRemoteDevice(freescan.address);
                byte[] name = freescan.name.getBytes(StandardCharsets.US_ASCII);
                byte[] advertisement = new byte[name.length + 2];
                advertisement[0] = (byte) (name.length + 1);
                advertisement[1] = 0x09; // complete local name
                System.arraycopy(name, 0, advertisement, 2, name.length);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (getLeScanCallbacks().contains(callback)) {
                        callback.onLeScan(device, -60, advertisement);
                    }
                });
            }
            return started;
        }
    }
}
