// Stand-in for the support library's LocalBroadcastManager under its shrunk name: receivers run on the main looper.
package android.support.v4.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class c {
    private static c instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<BroadcastReceiver, IntentFilter> receivers = new ConcurrentHashMap<>();

    private c(Context context) {
        this.context = context;
    }

    /** The one instance for the application. */
    public static synchronized c a(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new c(app);
        }
        return instance;
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public void a(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Posts a copy of the intent to each receiver whose filter has its action; one unregistered
     * meanwhile gets nothing.
     */
    public void a(Intent intent) {
        receivers.forEach((receiver, filter) -> {
            if (filter.hasAction(intent.getAction())) {
                Intent copy = new Intent(intent);
                handler.post(() -> {
                    if (receivers.get(receiver) == filter) {
                        receiver.onReceive(context, copy);
                    }
                });
            }
        });
    }
}
