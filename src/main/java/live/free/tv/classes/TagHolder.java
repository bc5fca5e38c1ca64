/*
 * Reads the install referrer on each call. It opens an InstallReferrerClient connection. When
 * setup reports success, it reads the referrer string along with its click and install-begin times
 * in seconds, closes the connection and passes the values to TvAnalytics. All of this happens in
 * the asynchronous listener callback, not in fetchInstallReferrer itself.
 */
package live.free.tv.classes;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;

import live.free.tv.util.TvAnalytics;

public final class TagHolder {

    private final String simpleName = this.getClass().getSimpleName();

    public TagHolder() {
    }

    /**
     * Connects to the Play Store's install referrer service; the listener logs the referrer.
     */
    public void fetchInstallReferrer(Context context) {
        InstallReferrerClient session = InstallReferrerClient.newBuilder(context).build();
        session.startConnection(new com.android.installreferrer.api.InstallReferrerStateListener() {

            @Override
            public final void onInstallReferrerSetupFinished(int code) {
                // Code 0 is the success response; any other code does nothing.
                if (code == 0) {
                    // Failures while reading or logging are caught, so the callback never throws
                    // back into the client.
                    try {
                        com.android.installreferrer.api.ReferrerDetails response = session.getInstallReferrer();
                        String referrer = response.getInstallReferrer();
                        long referrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds();
                        long appInstallTimestampSeconds = response.getInstallBeginTimestampSeconds();
                        session.endConnection();
                        TvAnalytics.logInstallReferrer(context, referrer, referrerClickTimestampSeconds, appInstallTimestampSeconds);
                    } catch (RemoteException e) {
                        new StringBuilder("OK/").append(e.getMessage());
                    } catch (IllegalStateException e) {
                        new StringBuilder("OK/").append(e.getMessage());
                    } catch (Exception e) {
                        new StringBuilder("OK/").append(e.getMessage());
                    }
                }
            }

            @Override
            public final void onInstallReferrerServiceDisconnected() {
            }
        });
    }

}
