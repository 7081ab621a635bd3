/*
 * Samples the device-wide count of received bytes from TrafficStats once a second on one daemon
 * thread, and reports the rate in KB/s to the listener on that same thread. getInstance gives the
 * shared instance. Start and stop are synchronized, and a second start while the thread runs does
 * nothing.
 */
package org.chromium.content.common;

import android.net.TrafficStats;
import android.util.Log;

/** Measures the bytes this device receives, once a second on its own thread, in KB/s. */
public class NetSpeed {
    private static final String TAG = "NetSpeed";
    private static final long INTERVAL_MS = 1000;

    public interface OnNetSpeedRefreshListener {
        void OnNetSpeedRefresh(float speedKBps);
    }

    private static NetSpeed sInstance = null;

    private OnNetSpeedRefreshListener mListener;
    private Thread mMonitorThread;

    public static synchronized NetSpeed getInstance() {
        if (sInstance == null) {
            sInstance = new NetSpeed();
        }
        return sInstance;
    }

    public void setOnNetSpeedRefreshListener(OnNetSpeedRefreshListener listener) {
        mListener = listener;
    }

    public synchronized void startNetSpeedMonitor() {
        if (mMonitorThread != null) {
            return;
        }
        mMonitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The baseline is taken before the first sleep, so the first report covers the
                // first second.
                long last_bytes = TrafficStats.getTotalRxBytes();
                long last_time = System.currentTimeMillis();
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                    long bytes = TrafficStats.getTotalRxBytes();
                    long time = System.currentTimeMillis();
                    float speed = 0f;
                    // Reports 0 when the counter is unsupported (negative), went backwards, or no
                    // time passed.
                    if (bytes >= last_bytes && last_bytes >= 0 && time > last_time) {
                        // Example: 512000 bytes over 1000 ms gives 512000 / 1024 * 1000 / 1000 =
                        // 500 KB/s.
                        speed = (bytes - last_bytes) / 1024f * 1000f / (time - last_time);
                    }
                    last_bytes = bytes;
                    last_time = time;
                    // Read once, so swapping the listener mid-call can't change it.
                    OnNetSpeedRefreshListener listener = mListener;
                    if (listener != null) {
                        listener.OnNetSpeedRefresh(speed);
                    }
                }
                Log.i(TAG, "net speed monitor stopped");
            }
        }, "NetSpeedMonitor");
        mMonitorThread.setDaemon(true);
        mMonitorThread.start();
    }

    public synchronized void stopNetSpeedMonitor() {
        if (mMonitorThread != null) {
            // The interrupt ends the sleep with InterruptedException and the loop breaks; clearing
            // the field lets a later start create a new thread.
            mMonitorThread.interrupt();
            mMonitorThread = null;
        }
    }
}
