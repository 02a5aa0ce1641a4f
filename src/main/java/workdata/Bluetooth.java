/*
 * Bridges Android Bluetooth Low Energy to IridiumLib through scanning, per-address GATT
 * connections and a parser for raw advertising records. During a scan, mScanCallback runs adParser
 * on each advertisement, which fills static fields that are passed straight on to
 * IridiumLib.bleScan. connect opens a GATT client per address in mGatts, and mGattCallback records
 * which addresses are up in mConnected and forwards connection, discovery, read, write and
 * notification events to IridiumLib. The read, write and notification calls look up the client by
 * address and return false at once when it is absent or not connected, or when the requested
 * service, characteristic or descriptor is missing; their results arrive later through the
 * callback.
 */
package workdata;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.welnetra.mobile.i3_proas.IridiumActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class Bluetooth {
    //--------------------------ADVERTISER--------------------------------

    private static final String TAG = "JAVA_BLE_DEVICE";
    private Context mContext;
    private PackageManager mPackageManager;
    private BluetoothManager mManager;
    /**
     * Static, so it is shared by every instance; the last constructor to run sets it, and it is
     * null when the device lacks the BLE feature.
     */
    public static BluetoothAdapter mAdapter;
    /**
     * True only while a scan started by startScan is running; startScan and stopScan check it so a
     * scan is not started twice and an idle one is not stopped.
     */
    public static boolean mScanning;
    /**
     * These fields hold the results of the latest adParser call; they are reset at its start so
     * fields absent from one advertisement never carry over from the previous one.
     */
    private static String[] mUUID_16 = {};
    private static String[] mUUID_32 = {};
    private static String[] mUUID_128 = {};
    private static byte[] mManufacturerData;
    /**
     * 0 when the advertisement has no TX power field, otherwise its first data byte read as 0 to
     * 255.
     */
    private static int mtxPower;
    /**
     * Space-separated two-digit hex bytes of the service data; mServiceUUID holds the four-digit
     * hex 16-bit UUID in front of it, without a 0x prefix.
     */
    private static String mServiceData;
    private static String mServiceUUID;
    private static String mLocalName;

    // addresses whose GATT connection is up
    private final HashSet<String> mConnected = new HashSet<>();

    /**
     * Called for each advertisement seen; it parses first because bleScan is handed the static
     * fields that adParser has just filled.
     */
    public static BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            adParser(scanRecord);

            String mac = device.getAddress();
            String dev_name = device.getName();

            IridiumLib.bleScan(mac, dev_name,rssi, mUUID_16, mUUID_32, mUUID_128, mManufacturerData, mtxPower, mServiceUUID, mServiceData, mLocalName);
        }
    };

    /**
     * One GATT client per address; connect closes and replaces an earlier one, so an address never
     * has two clients open through this map.
     */
    private HashMap<String, BluetoothGatt> mGatts = new HashMap<>();
    /**
     * Standard Client Characteristic Configuration Descriptor UUID; writing this descriptor tells
     * the peer to send or stop notifications or indications.
     */
    private final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * One callback serves every GATT client, so each handler identifies its peer through
     * gatt.getDevice().getAddress().
     */
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {

                // Notifications and indications are forwarded twice, as a change and as a read
                // with status 0 (success), so a receiver listening on either path gets the value.
                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    Log.i(TAG," onCharacteristicChanged");
                    super.onCharacteristicChanged(gatt, characteristic);
                    IridiumLib.bleCharacteristicChanged(gatt.getDevice().getAddress(),
                            characteristic.getService().getUuid().toString(),
                            characteristic.getUuid().toString(), characteristic.getValue());
                    IridiumLib.bleCharacteristicRead(gatt.getDevice().getAddress(),
                            characteristic.getService().getUuid().toString(),
                            characteristic.getUuid().toString(), characteristic.getValue(),0);
                }

                // A completed read is forwarded both as a change and as a read carrying the real
                // status, in the same way as onCharacteristicChanged.
                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic,
                                                 int status) {
                    Log.i(TAG + " callback characteristic read", " service = " + characteristic.getService().getUuid().toString() + " characteristic = " + characteristic.getUuid().toString());
                    IridiumLib.bleCharacteristicChanged(gatt.getDevice().getAddress(),
                            characteristic.getService().getUuid().toString(),
                            characteristic.getUuid().toString(), characteristic.getValue());
                    IridiumLib.bleCharacteristicRead(gatt.getDevice().getAddress(),
                            characteristic.getService().getUuid().toString(),
                            characteristic.getUuid().toString(), characteristic.getValue(),status);
                }

                // Reports the write outcome and status for the characteristic, without its value.
                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic, int status) {
                    Log.i(TAG, "onCharacteristicWrite");
                    super.onCharacteristicWrite(gatt, characteristic, status);
                    IridiumLib.bleCharacteristicWrite(gatt.getDevice().getAddress(),
                            characteristic.getService().getUuid().toString(),
                            characteristic.getUuid().toString(),status);
                }

                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    // mConnected is updated before bleConnect, so a read or write issued in
                    // reaction to the forwarded event already passes the mConnected check.
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        mConnected.remove(gatt.getDevice().getAddress());
                    } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                        mConnected.add(gatt.getDevice().getAddress());
                        // requestMtu exists from API 21; 500 bytes is asked for, and the peer may
                        // settle on less.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            gatt.requestMtu(500);
                        }
                    }
                    super.onConnectionStateChange(gatt, status, newState);
                    IridiumLib.bleConnect(gatt.getDevice().getAddress(), status, newState);
                }

                // Forwards the descriptor value together with its service and characteristic
                // UUIDs, so the receiver can locate it.
                @Override
                public void onDescriptorRead(BluetoothGatt gatt,
                                             BluetoothGattDescriptor descriptor,
                                             int status) {
                    Log.i(TAG, "onDescriptorRead " + descriptor.getUuid() + " status = " + status);
                    super.onDescriptorRead(gatt, descriptor, status);
                    BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                    IridiumLib.bleDescriptorRead(gatt.getDevice().getAddress(),
                            characteristic.getService().getUuid().toString(),
                            characteristic.getUuid().toString(),descriptor.getUuid().toString(), descriptor.getValue(),status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt,
                                              BluetoothGattDescriptor descriptor,
                                              int status) {
                    // Writes to the configuration descriptor come from
                    // setCharacteristicNotification and are not forwarded; only other descriptor
                    // writes reach bleDescriptorWrite.
                    if(!descriptor.getUuid().toString().equals(CLIENT_CHARACTERISTIC_CONFIG.toString())) {
                        Log.i(TAG, "onDescriptorWrite " + descriptor.getUuid() + " status = " + status);
                        super.onDescriptorWrite(gatt, descriptor, status);
                        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                        IridiumLib.bleDescriptorWrite(gatt.getDevice().getAddress(),
                                characteristic.getService().getUuid().toString(),
                                characteristic.getUuid().toString(), descriptor.getUuid().toString(), status);
                    }
                }

                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

                    // The RSSI value is only logged here and is not passed on to IridiumLib.
                    Log.i(TAG, "onReadRemoteRssi");

                    super.onReadRemoteRssi(gatt, rssi, status);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    // Services can be read through getServices only after this callback; the
                    // forwarded address and status tell IridiumLib when that point has come.
                    super.onServicesDiscovered(gatt, status);
                    IridiumLib.bleDiscover(gatt.getDevice().getAddress(), status);
                }
            };

    /**
     * Checks the BLE system feature and reports the answer to IridiumLib.getBLE; without BLE,
     * mAdapter is null and mContext stays unset, so startScan returns false.
     */
    public Bluetooth(Context context) {
        mPackageManager = context.getPackageManager();
        if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            mScanning = false;
            mContext = context;
            mManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            mAdapter = mManager.getAdapter();
            IridiumLib.getBLE(true);
        }
        else
        {
            mScanning = false;
            mAdapter = null;
            IridiumLib.getBLE(false);
        }
    }

    public final boolean startScan() {
        // Runtime permissions exist above API 22. The request is asynchronous, so the scan below
        // is still tried at once, whatever the answer turns out to be.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int permissionCheck = ContextCompat.checkSelfPermission(IridiumActivity.getAppContext(),
                    Manifest.permission.BLUETOOTH_ADMIN);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(IridiumActivity.getActivity(),
                        new String[]{Manifest.permission.BLUETOOTH_ADMIN},
                       1);
            }
        }
        if (mAdapter != null && !mScanning) {
            Log.e(TAG, "StartLeScan called");
            // startLeScan returns false on failure, which leaves mScanning false so that a later
            // call can retry.
            mScanning = mAdapter.startLeScan(mScanCallback);
        }
        // True when a scan is running, including one that was started by an earlier call.
        return mScanning;
    }

    public final boolean stopScan() {
        if (mAdapter != null && mScanning) {
            mAdapter.stopLeScan(mScanCallback);
            Log.e(TAG, "StopLeScan called");
            mScanning = false;
        }
        // True when no scan is left running, including when none had been started.
        return !mScanning;
    }
    //--------------------------DISCOVERER--------------------------------
    public final void connect(String address) {
        // Opens a GATT client to the address, and the outcome arrives in onConnectionStateChange;
        // a null or empty address does nothing.
        Log.i(TAG + " connect", "Connect " + address);
        if (address == null || address.isEmpty())
        {
            return;
        }

        final BluetoothDevice device = mAdapter.getRemoteDevice(address);
        // A client already held for this address is closed first, and the address stays out of
        // mConnected until the new client reports a connection.
        BluetoothGatt earlier = mGatts.get(address);
        if (earlier != null) {
            earlier.close();
            mConnected.remove(address);
        }
        // From API 23 the LE transport is requested explicitly, so a dual-mode device is not
        // reached over classic Bluetooth; autoConnect false makes a direct attempt.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            mGatts.put(address,
                    device.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE));
        }
        else
        {
            mGatts.put(address,device.connectGatt(mContext, false, mGattCallback));
        }
    }

    /**
     * Closes straight after disconnecting, so mConnected is cleared here rather than waiting for a
     * state callback; the closed client stays in mGatts until connect replaces it.
     */
    public final void disconnect(String address)
    {
        BluetoothGatt mGatt = mGatts.get(address);
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mConnected.remove(address);
        }
    }

    /**
     * Starts service discovery, whose completion is reported by onServicesDiscovered; an unknown
     * address does nothing, and unlike the read and write calls there is no mConnected check.
     */
    public final void discoverServices(String address) {
        BluetoothGatt mGatt = mGatts.get(address);
        if (mGatt != null)
        {
            mGatt.discoverServices();
        }
    }

    /**
     * Returns null for an unknown address; the list is filled only once discovery has completed.
     */
    public final List<BluetoothGattService> getServices(String address)
    {
        BluetoothGatt mGatt = mGatts.get(address);
        if (mGatt != null)
        {
            return mGatt.getServices();
        }
        return null;
    }

    /**
     * Queues a read whose value comes back through onCharacteristicRead, with both UUID strings
     * lowercased before parsing. Returns false when the address has no connected client, when the
     * service or characteristic is missing, or when the stack refuses the request.
     */
    public final boolean readCharacteristic(String address, String serviceUuid, String CharacteristicUuid) {

        boolean done = false;

        BluetoothGatt mGatt = mGatts.get(address);
        if (mGatt != null && mConnected.contains(address)) {

            BluetoothGattService service =
                    mGatt.getService(UUID.fromString(serviceUuid.toLowerCase()));
            if (service != null) {
                BluetoothGattCharacteristic characteristic =
                        service.getCharacteristic(UUID.fromString(CharacteristicUuid.toLowerCase()));
                if (characteristic != null)
                {
                    // The logged flag is true when the read property is absent; the read is
                    // attempted either way.
                    Log.d(TAG, "property read = " + characteristic.getProperties() +" "
                            + ((characteristic.getProperties()&BluetoothGattCharacteristic.PROPERTY_READ)==0));
                    done = mGatt.readCharacteristic(characteristic);
                    Log.d(TAG + " characteristic read", CharacteristicUuid + " done result = " + done);
                }
            }
        }
        return done;
    }

    /**
     * Uses the same lookup as readCharacteristic, but checks the connection after the service
     * lookup. The value is stored on the characteristic before the write is queued, and the
     * outcome arrives in onCharacteristicWrite.
     */
    public final boolean writeCharacteristic(String address, String serviceUuid,
                                                 String mcharacteristicUuid, byte[] bytes)
    {
        boolean rc;
        rc = false;
        BluetoothGatt mGatt = mGatts.get(address);
        if (mGatt != null) {
            BluetoothGattService service = mGatt.getService(UUID.fromString(serviceUuid.toLowerCase()));
            if(service != null && mConnected.contains(address)) {

                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(mcharacteristicUuid.toLowerCase()));

                if (characteristic != null) {
                    characteristic.setValue(bytes);
                    rc = mGatt.writeCharacteristic(characteristic);
                    Log.i(TAG + "characteristic write", "write value " + Arrays.toString(bytes)+
                            " done = " + rc);

                }
            }
        }
        return rc;
    }

    /**
     * Unlike the characteristic calls, the UUID strings here are parsed as given, without
     * lowercasing; the value is reported through onDescriptorRead.
     */
    public final boolean readDescriptor(String address, String serviceUuid, String characteristicUuid,
                                          String descriptorUuid)
    {
        boolean done = false;

        BluetoothGatt mGatt = mGatts.get(address);
        if (mGatt != null && mConnected.contains(address)) {
            BluetoothGattService service = mGatt.getService(UUID.fromString(serviceUuid));
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
                if (characteristic != null) {
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUuid));
                    if (descriptor != null)
                    {
                        done = mGatt.readDescriptor(descriptor);
                    }
                }
            }
        }
        return done;
    }

    /**
     * Stores the bytes on the descriptor and queues the write; its completion reaches
     * bleDescriptorWrite only when the descriptor is not the configuration descriptor.
     */
    public final boolean writeDescriptor(String address, String serviceUuid, String characteristicUuid,
                                         String descriptorUuid, byte[] bytes)
    {
        boolean done = false;
        BluetoothGatt mGatt = mGatts.get(address);

        if (mGatt != null && mConnected.contains(address)) {
            BluetoothGattService service = mGatt.getService(UUID.fromString(serviceUuid));
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
                if (characteristic != null) {
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUuid));
                    if (descriptor != null) {
                        descriptor.setValue(bytes);
                        done = mGatt.writeDescriptor(descriptor);
                    }
                }
            }
        }
        return done;
    }

    /**
     * Turns local delivery on or off first, then writes the peer's configuration descriptor,
     * choosing notify over indicate when both properties are set. The return reflects only the
     * descriptor write, so it is false when there is no configuration descriptor or neither
     * property, even though local delivery has already changed.
     */
    public final boolean setCharacteristicNotification(String address, String serviceUuid, String characteristicUuid,
                                                       boolean enabled) {
        boolean done = false;
        BluetoothGatt mGatt = mGatts.get(address);

        if (mGatt != null && mConnected.contains(address)) {
            // Only the service UUID is lowercased here; the characteristic UUID is parsed as
            // given.
            BluetoothGattService service = mGatt.getService(UUID.fromString(serviceUuid.toLowerCase()));
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(characteristicUuid));
                if (characteristic != null) {
                    mGatt.setCharacteristicNotification(characteristic, enabled);
                    BluetoothGattDescriptor descriptor =
                            characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                    if (descriptor != null) {
                        if ((characteristic.getProperties()&BluetoothGattCharacteristic.PROPERTY_NOTIFY)!=0) {
                            descriptor.setValue(
                                    enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                            done = mGatt.writeDescriptor(descriptor);
                            Log.i(TAG + " SetCharacteristicNotify", characteristicUuid + " done = " + done);
                        } else if ((characteristic.getProperties()&BluetoothGattCharacteristic.PROPERTY_INDICATE)!=0){
                            descriptor.setValue(
                                    enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                            done = mGatt.writeDescriptor(descriptor);
                            Log.i(TAG + " SetCharacteristicNotify", "done = " + done);
                        }
                        else
                        {
                            done = false;
                        }
                    }
                }
            }
        }
        return done;
    }

    //--------------------------PARSER from ADVERTISER--------------------------------
    public static void adParser(byte[] scanRecord)
    {
        // Each advertising structure is a length byte, a type byte and LEN-1 data bytes. Example:
        // in 02 01 06 03 03 0F 18 the first structure has LEN 2 at pos 0, type 0x01 and data at 2,
        // so the next starts at 3; that one has LEN 3, type 0x03 and data 0F 18, which gives
        // "0x180F".
        int length = scanRecord.length;
        int pos = 0;
        mUUID_16 = mUUID_32 = mUUID_128 = new String[]{};
        mManufacturerData = null; mtxPower = 0;
        mServiceUUID = mServiceData = mLocalName = null;
// Parse advertising buffer
        while (pos+1 < length)
        {
            // The loop needs two bytes for length and type; LEN 0 ends parsing, as does a
            // structure whose last byte at pos+LEN would fall outside the buffer.
            int LEN = (0x000000FF & scanRecord[pos]),TYPE;
            if ((LEN == 0) || ((pos + LEN) >= length))
            {
                break;
            }
// Property
            pos++;
            TYPE = (0x000000FF & scanRecord[pos]);
            pos++;
            switch (TYPE)
            {
                case 0x02: // 16-bit service UUIDs, incomplete list
                case 0x03: // 16-bit service UUIDs, complete list
                case 0x14: // 16-bit service solicitation UUIDs
                    // LEN-1 is the data length; a later structure of the same group replaces the
                    // earlier list instead of adding to it.
                    mUUID_16 = type16bitUUID(scanRecord, pos, LEN - 1);
                    break;

                case 0x04: // 32-bit service UUIDs, incomplete list
                case 0x05: // 32-bit service UUIDs, complete list
                    mUUID_32 = type32bitUUID(scanRecord, pos, LEN - 1);
                    break;

                case 0x06: // 128-bit service UUIDs, incomplete list
                case 0x07: // 128-bit service UUIDs, complete list
                case 0x15: // 128-bit service solicitation UUIDs
                    mUUID_128 = type128BitUUIDs(scanRecord, pos, LEN - 1);
                    break;

                case 0x09: // complete local name
                    // The name bytes are decoded with the platform default charset; the
                    // shortened-name type falls to default and is ignored.
                    byte[] ln = new byte[LEN-1];
                    System.arraycopy(scanRecord, pos,
                            ln, 0, LEN -1);
                    mLocalName = new String(ln);
                    break;
                case 0x0A: // TX power level
                    // LEN below 2 leaves no data byte; otherwise the first data byte is kept as a
                    // value from 0 to 255.
                    if (LEN < 2) break;
                    mtxPower =0x000000FF & scanRecord[pos];
                    break;
                case 0x16: // service data
                    // Needs at least the two service UUID bytes after the type.
                    if (LEN < 3) break;
                    typeServiceData(scanRecord, pos, LEN - 1);
                    break;
                case 0xFF: // manufacturer specific data
                    // Needs the two company identifier bytes; the remaining LEN-3 bytes become
                    // mManufacturerData, so LEN 3 gives an empty array.
                    if (LEN < 3) break;
                    byte[] mMData = new byte[LEN - 3];
                    // company identifier, not used
                    int mID = (0xff & scanRecord[pos]) | (0xff & scanRecord[pos + 1]) << 8;
                    System.arraycopy(scanRecord, pos + 2,
                            mMData, 0, LEN - 3);
                    mManufacturerData = mMData;
                    break;
                default: // flags, shortened local name and other types are ignored
                    break;
            }
            // Here pos is start+2, so stepping back one and adding LEN lands on start+LEN+1, the
            // next length byte.
            pos -= 1; // Backtrack one position
            pos += LEN;
        }
    }

    /**
     * Reads length/2 little-endian 16-bit UUIDs, ignoring an odd trailing byte; bytes 0F 18 give
     * 0x180F, returned as "0x180F".
     */
    static final String[] type16bitUUID(byte[] scanRecord, int pos, int length)
    {
        int uuidCount = length / 2;
        int[] uuids16 = new int[uuidCount];
        String[] arr_ret = new String[uuidCount];
        for (int i = 0; i < uuidCount; i++) {
            uuids16[i] = ((0xff & scanRecord[pos++]) | (0xff & scanRecord[pos++]) << 8);
        }
        int c = 0;
        for (int uuid : uuids16) {
            arr_ret[c++] = "0x" + hex16(uuid);
        }
        return arr_ret;
    }

    /**
     * Reads length/4 little-endian 32-bit UUIDs as eight uppercase hex digits after 0x; bytes 01
     * 02 03 04 give "0x04030201"; leftover bytes are ignored.
     */
    static String[] type32bitUUID(byte[] scanRecord, int pos, int length) {
        int uuidCount = length / 4;
        int[] uuids32 = new int[uuidCount];
        String[] arr_ret = new String[uuidCount];

        for (int i = 0; i < uuidCount; i++)
        {
            uuids32[i] = (
                    (0xff & scanRecord[pos++]) |
                            (0xff & scanRecord[pos++]) << 8 |
                            (0xff & scanRecord[pos++]) << 16 |
                            (0xff & scanRecord[pos++]) << 24);
        }

        int c = 0;
        for (int k = uuids32.length, i = 0; i < k; i++) arr_ret[c++] = "0x" + hex32(uuids32[i]);
        return arr_ret;
    }

    /**
     * Each 16-byte UUID is stored little-endian, so the first eight bytes form the least
     * significant half; UUID.toString gives the lowercase dashed form, to which 0x is prefixed.
     */
    static final String[] type128BitUUIDs(byte[] scanRecord, int pos, int length) {
        int uuidCount = length / 16;
        UUID[] uuids128 = new UUID[uuidCount];
        String[] arr_ret = new String[uuidCount];

        for (int i = 0; i < uuidCount; i++) {
            long lsb = ((0xffL & scanRecord[pos++]) |
                    (0xffL & scanRecord[pos++]) << 8 |
                    (0xffL & scanRecord[pos++]) << 16 |
                    (0xffL & scanRecord[pos++]) << 24 |
                    (0xffL & scanRecord[pos++]) << 32 |
                    (0xffL & scanRecord[pos++]) << 40 |
                    (0xffL & scanRecord[pos++]) << 48 |
                    (0xffL & scanRecord[pos++]) << 56);
            long msb = ((0xffL & scanRecord[pos++]) |
                    (0xffL & scanRecord[pos++]) << 8 |
                    (0xffL & scanRecord[pos++]) << 16 |
                    (0xffL & scanRecord[pos++]) << 24 |
                    (0xffL & scanRecord[pos++]) << 32 |
                    (0xffL & scanRecord[pos++]) << 40 |
                    (0xffL & scanRecord[pos++]) << 48 |
                    (0xffL & scanRecord[pos++]) << 56);
            uuids128[i] = new UUID(msb, lsb);
        }

        int c = 0;
        for (int k = uuids128.length, i = 0; i < k; i++) arr_ret[c++] = "0x" + uuids128[i].toString();

        return arr_ret;
    }

    /**
     * The first two bytes are the little-endian 16-bit service UUID and the remaining length-2
     * bytes are the data. Bytes 0F 18 64 give mServiceUUID "180F" and mServiceData "64"; with only
     * the two UUID bytes, the data string is empty.
     */
    static final void typeServiceData(byte[] scanRecord, int pos, int length) {
        int I = ((0xff & scanRecord[pos++]) | (0xff & scanRecord[pos++]) << 8);
        mServiceUUID = hex16(I);
        int l = length - 2;
        byte[] data = new byte[l];
        System.arraycopy(scanRecord, pos, data, 0, l);
        StringBuffer sb = new StringBuffer();
        for (byte b : data) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(hex8(b & 0xff));
        }
        mServiceData = new String(sb);
    }

    /**
     * hex8, hex16 and hex32 emit the low 2, 4 or 8 nibbles of i, most significant first and in
     * uppercase; higher bits are dropped, so hex8(0x1A5) gives "A5".
     */
    static final String hex8(int i) {
        String ss = "";
        ss += hexDigit(i, 4);
        ss += hexDigit(i, 0);
        return ss;
    }

    static final String hex16(int i) {
        String ss = "";
        ss += hexDigit(i, 12);
        ss += hexDigit(i, 8);
        ss += hexDigit(i, 4);
        ss += hexDigit(i, 0);
        return ss;
    }

    static final String hex32(int i) {
        String ss = "";
        ss += hexDigit(i, 28);
        ss += hexDigit(i, 24);
        ss += hexDigit(i, 20);
        ss += hexDigit(i, 16);
        ss += hexDigit(i, 12);
        ss += hexDigit(i, 8);
        ss += hexDigit(i, 4);
        ss += hexDigit(i, 0);
        return ss;
    }

    /**
     * Formats four ints as 8-4-4-4-12 hex groups: all of i, the upper and lower halves of j, the
     * upper half of k, then the lower half of k followed by all of l.
     */
    final String uuid128(int i, int j, int k, int l)
    {
        String ss = "";
        ss += hex32(i) + "-";
        ss += hex16((j >> 16) & 0xffff) + "-";
        ss += hex16(j & 0xffff) + "-";
        ss += hex16((k >> 16) & 0xffff) + "-";
        ss += hexDigit(k, 12);
        ss += hexDigit(k, 8);
        ss += hexDigit(k, 4);
        ss += hexDigit(k, 0);
        ss += hexDigit(l, 28);
        ss += hexDigit(l, 24);
        ss += hexDigit(l, 20);
        ss += hexDigit(l, 16);
        ss += hexDigit(l, 12);
        ss += hexDigit(l, 8);
        ss += hexDigit(l, 4);
        ss += hexDigit(l, 0);
        return ss;
    }

    private final static String HEXDigits = "0123456789ABCDEF";
    /**
     * Shifts value right by v and keeps the low nibble as an index into HEXDigits, so
     * hexDigit(0xAB, 4) gives 'A'.
     */
    private static char hexDigit(int value, int v) {return HEXDigits.charAt((value >> v) & 0xf);}
}
