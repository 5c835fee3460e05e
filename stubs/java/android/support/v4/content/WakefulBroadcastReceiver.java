// Stand-in for android.support.v4.content.WakefulBroadcastReceiver (support library 19), which support-v4 r7
// lacks: starts a service holding a partial wake lock, released when the service completes the intent.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;

    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int lastId;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (wakeLocks) {
            // The library wraps the id back to 1 on overflow; this stub does not.
            int id = ++lastId;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName service = context.startService(intent);
            if (service != null) {
                PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock lock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + service.flattenToShortString());
                lock.setReferenceCounted(false);
                lock.acquire(WAKE_LOCK_TIMEOUT_MS);
                wakeLocks.put(id, lock);
            }
            return service;
        }
    }

    /** Releases the wake lock taken for the intent; false if the intent was not started by startWakefulService. */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (wakeLocks) {
            PowerManager.WakeLock lock = wakeLocks.get(id);
            if (lock != null) {
                lock.release();
                wakeLocks.remove(id);
            }
            return true;
        }
    }
}
