package live.free.tv.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

import live.free.tv.services.events.ConnectionEvent;

/**
 * Keeps whether the network is connected and posts a ConnectionEvent on each change. It has to be
 * registered at run time for ConnectivityManager.CONNECTIVITY_ACTION.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * Static and shared by all instances. It starts true, so only a disconnected first broadcast
     * posts an event.
     */
    public static boolean networkConnected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // No ConnectivityManager or no active network counts as disconnected.
        boolean connected = networkInfo != null && networkInfo.isConnected();
        // Only changes are posted; repeated broadcasts in the same state post nothing.
        if (connected != networkConnected) {
            networkConnected = connected;
            EventBus.getDefault().post(new ConnectionEvent(connected));
        }
    }
}
