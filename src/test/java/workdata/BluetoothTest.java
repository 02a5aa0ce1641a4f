/*
 * Drives the app's Bluetooth wrapper against Robolectric's Bluetooth shadows and checks, through
 * the calls ShadowIridiumLib records, what reaches the engine. Each test launches IridiumActivity
 * with Bluetooth LE reported as present and destroys it afterwards. The tests cover fields parsed
 * from a scanned advertising record, GATT operations on one connected device, separate connections
 * for different addresses, and parsing of malformed records.
 */
package workdata;

import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;

import com.welnetra.mobile.i3_proas.IridiumActivity;
import com.welnetra.mobile.i3_proas.LaunchIridium;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * An advertising record fed to the scan callback; the first test lists the fields the engine
     * must receive from it.
     */
    private static final byte[] FULL = {5, 3, 0x0F, 0x18, 0x0A, 0x18, 5, 9, 'L', 'a', 'm', 'p', 2, 0x0A, 4,
            5, 0x16, 0x0F, 0x18, 0x64, 0x01, 5, (byte) 0xFF, 0x4C, 0, 1, 2};
    private static final String S = "0000180f-0000-1000-8000-00805f9b34fb", C = "00002a19-0000-1000-8000-00805f9b34fb",
            D = "00002901-0000-1000-8000-00805f9b34fb", CCC = "00002902-0000-1000-8000-00805f9b34fb";
    private ActivityController<IridiumActivity> controller;

    @Before
    public void start() {
        // Set before launch so the activity's Bluetooth object finds LE support.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        controller = LaunchIridium.start();
    }

    @After
    public void end() {
        // Tears the activity down, so each test begins with a fresh launch.
        controller.pause().stop().destroy();
    }

    private Object[] scan(byte[] record) {
        // Builds a named remote device and calls the single registered LE scan callback as if it
        // heard the record at -60 dBm, then returns the arguments of the latest bleScan call.
        BluetoothDevice device = Bluetooth.mAdapter.getRemoteDevice(MAC);
        shadowOf(device).setName("Lamp-1");
        shadowOf(Bluetooth.mAdapter).getSingleLeScanCallback().onLeScan(device, -60, record);
        return last("bleScan");
    }

    private static Object[] last(String name) {
        // Arguments of the most recent call with that name; fails if none was recorded.
        List<ShadowIridiumLib.Call> calls = ShadowIridiumLib.calls(name);
        return calls.get(calls.size() - 1).args;
    }

    @Test
    public void scanReportsTheAdvertisingAndGattOperationsReachTheEngine() {
        // The engine must have been told that LE is available.
        assertEquals(true, ShadowIridiumLib.calls("getBLE").get(0).args[0]);
        Bluetooth ble = IridiumLib.getBluetooth();
        assertTrue(ble.startScan());
        // Address, name and signal strength come from the scan itself; the remaining fields must
        // be parsed from the record.
        assertArrayEquals(new Object[]{MAC, "Lamp-1", -60, new String[]{"0x180F", "0x180A"}, new String[0], new String[0],
                new byte[]{1, 2}, 4, "180F", "64 01", "Lamp"}, scan(FULL));
        assertTrue(ble.stopScan());
        // Stopping the scan must unregister its callback.
        assertTrue(shadowOf(Bluetooth.mAdapter).getLeScanCallbacks().isEmpty());

        BluetoothGattService service = new BluetoothGattService(UUID.fromString(S), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic chr = new BluetoothGattCharacteristic(UUID.fromString(C), BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, PERMISSION_READ | PERMISSION_WRITE);
        BluetoothGattDescriptor desc = new BluetoothGattDescriptor(UUID.fromString(D), PERMISSION_READ | PERMISSION_WRITE);
        chr.addDescriptor(desc);
        chr.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CCC), PERMISSION_READ | PERMISSION_WRITE));
        service.addCharacteristic(chr);

        // connect opens a GATT; the engine hears of the connection only when the shadow reports
        // it, with status 0.
        ble.connect(MAC);
        BluetoothGatt gatt = shadowOf(Bluetooth.mAdapter.getRemoteDevice(MAC)).getBluetoothGatts().get(0);
        ShadowBluetoothGatt device = shadowOf(gatt);
        device.notifyConnection(MAC);
        assertArrayEquals(new Object[]{MAC, 0, BluetoothProfile.STATE_CONNECTED}, last("bleConnect"));
        device.addDiscoverableService(service);
        ble.discoverServices(MAC);
        assertArrayEquals(new Object[]{MAC, 0}, last("bleDiscover"));

        chr.setValue(new byte[]{42});
        // A service UUID passed in upper case still matches, and the reply reports it in lower
        // case.
        assertTrue(ble.readCharacteristic(MAC, S.toUpperCase(), C));
        assertArrayEquals(new Object[]{MAC, S, C, new byte[]{42}, 0}, last("bleCharacteristicRead"));
        assertTrue(ble.writeCharacteristic(MAC, S, C, new byte[]{8, 9}));
        // The written bytes must reach the device unchanged.
        assertArrayEquals(new byte[]{8, 9}, device.getLatestWrittenBytes());
        assertArrayEquals(new Object[]{MAC, S, C, 0}, last("bleCharacteristicWrite"));
        desc.setValue("Level".getBytes());
        assertTrue(ble.readDescriptor(MAC, S, C, D));
        assertArrayEquals(new Object[]{MAC, S, C, D, "Level".getBytes(), 0}, last("bleDescriptorRead"));
        assertTrue(ble.writeDescriptor(MAC, S, C, D, "Battery".getBytes()));
        assertArrayEquals("Battery".getBytes(), device.getLatestWrittenBytes());
        assertArrayEquals(new Object[]{MAC, S, C, D, 0}, last("bleDescriptorWrite"));

        // Turning notifications on writes the enable value to a descriptor, yet bleDescriptorWrite
        // still counts one call, so that write is not reported to the engine.
        assertTrue(ble.setCharacteristicNotification(MAC, S, C, true));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, device.getLatestWrittenBytes());
        assertEquals(1, ShadowIridiumLib.calls("bleDescriptorWrite").size());
        chr.setValue(new byte[]{41});
        // A value pushed by the device is forwarded with the new bytes.
        device.getGattCallback().onCharacteristicChanged(gatt, chr, new byte[]{41});
        assertArrayEquals(new Object[]{MAC, S, C, new byte[]{41}}, last("bleCharacteristicChanged"));

        ble.disconnect(MAC);
        assertArrayEquals(new Object[]{MAC, 0, BluetoothProfile.STATE_DISCONNECTED}, last("bleConnect"));
        // Disconnect reports the disconnected state and closes the GATT.
        assertTrue(device.isClosed());
    }

    @Test
    public void eachDeviceKeepsItsOwnConnection() {
        Bluetooth ble = IridiumLib.getBluetooth();
        String other = "66:77:88:99:AA:BB";
        ble.connect(MAC);
        // Connecting twice to one address closes the first GATT and opens a second, gatts.get(1).
        ble.connect(MAC);
        List<BluetoothGatt> gatts = shadowOf(Bluetooth.mAdapter.getRemoteDevice(MAC)).getBluetoothGatts();
        assertTrue(shadowOf(gatts.get(0)).isClosed());
        ble.connect(other);
        BluetoothGatt gatt = shadowOf(Bluetooth.mAdapter.getRemoteDevice(other)).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(S), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(C), BluetoothGattCharacteristic.PROPERTY_READ, PERMISSION_READ));
        shadowOf(gatt).addDiscoverableService(service);
        ble.discoverServices(other);
        // The other device's connection hasn't been reported yet, so the read is refused.
        assertFalse(ble.readCharacteristic(other, S, C));
        shadowOf(gatts.get(1)).notifyConnection(MAC);
        shadowOf(gatt).notifyConnection(other);
        ble.disconnect(MAC);
        // Disconnecting the first address leaves the other connection alone, so the read now
        // succeeds.
        assertTrue(ble.readCharacteristic(other, S, C));
    }

    @Test
    public void parserSkipsShortRecordsAndStopsAtATruncatedOne() {
        IridiumLib.getBluetooth().startScan();
        // A full record is scanned first, so the nulls and empty arrays below show nothing carries
        // over from the earlier result.
        scan(FULL);
        byte[] record = {1, 0x0A, 2, 0x16, 0x0F, 2, (byte) 0xFF, 0x4C, 3, 9, 'A', 'B', 5, 3, 0x0F, 0x18};
        // Only the name survives from the short and truncated structures, matching the test's
        // name.
        assertArrayEquals(new Object[]{MAC, "Lamp-1", -60, new String[0], new String[0], new String[0],
                null, 0, null, null, "AB"}, scan(record));
    }
}
