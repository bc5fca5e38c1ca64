/*
 * Reads the Play install referrer and hands the result to a caller-supplied callback, after first
 * checking that Google Play services are usable. The Play services status decides whether a
 * connection is attempted at all. The connection result arrives asynchronously in a listener,
 * which reports either the referrer URL or a short error tag through onReferrer, or calls
 * onFinished. The client lives in a static field so the listener can reach it; each request
 * replaces it.
 */
package com.synelix.commonlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PackageInstallReceiver extends BroadcastReceiver {

    @Deprecated
    @Override
    public void onReceive(Context context, Intent intent) {

    }

    /**
     * Shared by every request: a second call overwrites it, and the listener always reads whatever
     * client is stored at that moment.
     */
    private static InstallReferrerClient referrerClient = null;

    /**
     * onReferrer receives either the referrer URL or an error tag string; onFinished signals that
     * no referrer or error tag will be delivered.
     */
    public interface InstallReferrerCallback{
        void onReferrer(String referrerMessage);
        void onFinished();
    }

    public static void requestInstallReferrer(Context context, final InstallReferrerCallback callback){
        final String googleApiErrorMessage;
        // Turns the status into a name for error tags; an unlisted status maps to the empty
        // string, giving the tag "no_play_services_".
        final int isGooglePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        switch (isGooglePlayServicesAvailable) {
            case ConnectionResult.SUCCESS:
                googleApiErrorMessage = "SUCCESS";
                break;
            case ConnectionResult.SERVICE_MISSING:
                googleApiErrorMessage = "SERVICE_MISSING";
                break;
            case ConnectionResult.SERVICE_UPDATING:
                googleApiErrorMessage = "SERVICE_UPDATING";
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                googleApiErrorMessage = "SERVICE_VERSION_UPDATE_REQUIRED";
                break;
            case ConnectionResult.SERVICE_DISABLED:
                googleApiErrorMessage = "SERVICE_DISABLED";
                break;
            case ConnectionResult.SERVICE_INVALID:
                googleApiErrorMessage = "SERVICE_INVALID";
                break;
            default:
                googleApiErrorMessage = "";
        }

        // Only SUCCESS goes on to connect. SERVICE_UPDATING ends quietly with onFinished, and any
        // other status is reported as a tag and returns, e.g. SERVICE_MISSING gives
        // "no_play_services_SERVICE_MISSING".
        switch (isGooglePlayServicesAvailable) {
            case ConnectionResult.SUCCESS:
                break;
            case ConnectionResult.SERVICE_UPDATING:
                callback.onFinished();
                return;
            default:
                callback.onReferrer("no_play_services_"+googleApiErrorMessage);
                return;
        }

        try{
            referrerClient = InstallReferrerClient.newBuilder(context).build();
            // Setup is asynchronous, so this method returns before any referrer callback runs on
            // the success path.
            referrerClient.startConnection(new InstallReferrerStateListener(){
                @Override
                public final void onInstallReferrerSetupFinished(int responseCode){
                    // Codes follow the library's response constants: 0 OK, -1 service
                    // disconnected, 1 service unavailable, 2 feature not supported, 3 developer
                    // error. Any other code calls neither callback method.
                    switch (responseCode) {
                        case 0:
                            try{
                                final ReferrerDetails response = referrerClient.getInstallReferrer();
                                final String referrerUrl = response.getInstallReferrer();
                                response.getReferrerClickTimestampSeconds();
                                response.getInstallBeginTimestampSeconds();
                                // The connection is closed before the URL is passed on, so the
                                // callback sees the client already released.
                                referrerClient.endConnection();
                                callback.onReferrer(referrerUrl);
                            } catch (RemoteException e) {
                                new StringBuilder().append(e.getMessage());
                                callback.onReferrer("install_referrer_RemoteException");
                            } catch (IllegalStateException e2) {
                                new StringBuilder().append(e2.getMessage());
                                callback.onReferrer("install_referrer_IllegalStateException");
                            } catch (Exception e3) {
                                new StringBuilder().append(e3.getMessage());
                                // The catch-all tag carries the exception's simple class name,
                                // e.g. a NullPointerException gives
                                // "install_referrer_NullPointerException".
                                callback.onReferrer("install_referrer_"+e3.getClass().getSimpleName());
                            }
                            break;
                        case -1:
                            callback.onFinished();
                            break;
                        case 1:
                            callback.onReferrer("install_referrer_SERVICE_UNAVAILABLE");
                            break;
                        case 2:
                            callback.onReferrer("install_referrer_FEATURE_NOT_SUPPORTED");
                            break;
                        case 3:
                            callback.onReferrer("install_referrer_DEVELOPER_ERROR");
                            break;
                    }
                }
                @Override
                public final void onInstallReferrerServiceDisconnected(){
                    // do nothing
                }
            });
        } catch (SecurityException e) {
            new StringBuilder().append(e.getMessage());
            // Failures while building or starting the client are reported synchronously, before
            // this method returns, using the same tag format as the listener.
            callback.onReferrer("install_referrer_SecurityException");
        } catch (Exception e){
            new StringBuilder().append(e.getMessage());
            callback.onReferrer("install_referrer_"+e.getClass().getSimpleName());
        }
    }
}
