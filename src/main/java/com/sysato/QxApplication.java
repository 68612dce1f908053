/*
 * Keeps a static handle to the running application and, in onCreate, registers two broadcast
 * receivers that copy connectivity and external-storage mount state into static Configure fields.
 * It then runs Configure.init, sets the TCClick channel from Configure.site and loads the URL
 * rules. The channel is set only after Configure.init has run. Connectivity changes are passed to
 * the empty onNetworkChanged hook for subclasses. onTerminate unregisters both receivers and
 * clears the static handle.
 */
package com.sysato;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sysato.util.UrlRegularExpressionUtils;
import com.sysato.util.Utils;
import com.bravovio.tcclick.TCClick;

import java.io.File;

public abstract class QxApplication extends Application {

    /**
     * Set in onCreate and cleared in onTerminate, so getApplication returns null outside that
     * span.
     */
    private static QxApplication sApplication;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // All three static fields are refreshed before the hook runs, so code that reads
                // Configure inside the hook sees the same values as the hook's arguments.
                Configure.isNetConnected = Utils.checkIfNetConnected(QxApplication.this);
                Configure.isWifiConnected = Utils.checkIfWifiConnected(QxApplication.this);
                Configure.network_name = Utils.getNetwork(context);

                onNetworkChanged(Configure.isNetConnected, Configure.isWifiConnected, Configure.network_name);
            }
        }
    };

    private BroadcastReceiver mUnmountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                Configure.hasExternalStorage = false;
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                Configure.hasExternalStorage = true;

                // On a mount the external storage directory is created if it is missing; the
                // result of mkdirs is not checked.
                File dir = new File(Configure.sExternalStoragePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
        }
    };

    public static Application getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sApplication = this;

        /** register network state listener **/
        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastReceiver, f);

        /** register unmount receiver */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount and eject intents carry a file URI for the mount point, so the filter needs
        // this data scheme or it will not match them.
        intentFilter.addDataScheme("file");
        registerReceiver(mUnmountReceiver, intentFilter);

        /** init configure */
        Configure.init(this);

        TCClick.setChannel(Configure.site);

        UrlRegularExpressionUtils.initUrlRules(this);
    }

    @Override
    public void onTerminate() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; catching it lets termination go on.
        try {
            unregisterReceiver(mBroadcastReceiver);
            unregisterReceiver(mUnmountReceiver);
        } catch (IllegalArgumentException e) {
            // do nothing
        }

        sApplication = null;
        super.onTerminate();
    }

    /**
     * Called on the main thread from the connectivity receiver after Configure has been updated;
     * subclasses override it to react.
     */
    protected void onNetworkChanged(boolean isConnected, boolean isWifi, String network) {
    }

}
