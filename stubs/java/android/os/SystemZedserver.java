/*
 * Stand-in for android.os.SystemZedserver, the vendor system service of one panel model (CAN bus and
 * LED ring), which no other device has: a loopback CAN bus that keeps its state in memory and hands
 * each written frame that passes the filter back to can_read, and an LED ring that records its setting.
 */
package android.os;

import java.util.ArrayDeque;
import java.util.Arrays;

public class SystemZedserver {
    private boolean mEnabled;
    private int mBitrate;
    private int[] mFilter = new int[0];
    private final ArrayDeque<Object[]> mFrames = new ArrayDeque<>();

    /** The LED ring's last setting: mode, speed, colour. */
    public int mLedMode;
    public int mLedSpeed;
    public int mLedColor;

    public synchronized void can_enable(int on) {
        mEnabled = on != 0;
        if (!mEnabled) mFrames.clear();
    }

    public synchronized void can_bitrate(int bitrate) {
        mBitrate = bitrate;
    }

    /** Only frames whose id is among the first count ids pass; with no ids every frame passes. */
    public synchronized void can_fiflter(int[] filter, int count) {
        mFilter = Arrays.copyOf(filter, Math.min(count, filter.length));
    }

    public synchronized void can_write(int id, int dlc, byte[] data) {
        if (!mEnabled) return;
        boolean pass = mFilter.length == 0;
        for (int f : mFilter) pass |= f == id;
        if (pass) mFrames.add(new Object[]{id, Arrays.copyOf(data, Math.min(dlc, data.length))});
    }

    /** Takes the oldest frame: its id into idOUT_dlcIN[0], its length into [1], its bytes into data; length 0 when none. */
    public synchronized void can_read(int[] idOUT_dlcIN, byte[] data) {
        Object[] frame = mFrames.poll();
        if (frame == null) {
            idOUT_dlcIN[1] = 0;
            return;
        }
        byte[] bytes = (byte[]) frame[1];
        int length = Math.min(bytes.length, data.length);
        System.arraycopy(bytes, 0, data, 0, length);
        idOUT_dlcIN[0] = (Integer) frame[0];
        idOUT_dlcIN[1] = length;
    }

    public synchronized void led_ctrl(int mode, int speed, int color) {
        mLedMode = mode;
        mLedSpeed = speed;
        mLedColor = color;
    }
}
