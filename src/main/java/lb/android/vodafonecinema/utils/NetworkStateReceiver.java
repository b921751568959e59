package lb.android.vodafonecinema.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import lb.android.vodafonecinema.MainApp;

public class NetworkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MainApp.logd("received: " + action);
        // Other broadcast actions are logged and otherwise ignored.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            // A missing extra counts as connected.
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);

            ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo aNetworkInfo = conn.getActiveNetworkInfo();
            boolean connected = false;
            if (!noConnectivity) {
                MainApp.logd( "NetworkStateReceiver: connection found");
                // connectedWithWifi is left unchanged when there is no active network info or its
                // type is neither mobile nor wifi.
                if (aNetworkInfo != null && aNetworkInfo.getType()==ConnectivityManager.TYPE_MOBILE) {
                    MainApp.logd( "NetworkStateReceiver: 3G detected");
                    MainApp.connectedWithWifi = false;
                }
                else if (aNetworkInfo != null && aNetworkInfo.getType()==ConnectivityManager.TYPE_WIFI) {
                    MainApp.logd( "NetworkStateReceiver: WiFi detected");
                    MainApp.connectedWithWifi = true;
                }
                // Set whenever the extra says connected, even without active network info.
                connected = true;
            }
            else{
                MainApp.logd( "NetworkStateReceiver: no connection");
                // On loss, the wifi flag is cleared only when the active network is wifi.
                if (aNetworkInfo != null && aNetworkInfo.getType()==ConnectivityManager.TYPE_WIFI) {
                    MainApp.connectedWithWifi = false;
                }

            }
            MainApp.connected = connected;
            // Both flags are set before this call, so its handlers see the new state.
            MainApp.onConnectionChanged();
        }
    }
}
