package live.free.tv.classes;

import android.content.Context;
import android.os.RemoteException;

import live.free.tv.util.TvAnalytics;

public final class TagHolder$1 implements com.android.installreferrer.api.InstallReferrerStateListener {

    final TagHolder tagHolder;
    final com.android.installreferrer.api.InstallReferrerClient session;
    final Context context;
    
    public TagHolder$1(TagHolder tagHolder, com.android.installreferrer.api.InstallReferrerClient session, Context context) {
        this.tagHolder = tagHolder;
        this.session = session;
        this.context = context;
    }
    
    @Override
    public final void onInstallReferrerSetupFinished(int code) {
        // Only code 0 reads the referrer; any other code does nothing and leaves the session
        // alone.
        if (code == 0) {
            try {
                com.android.installreferrer.api.ReferrerDetails response = this.session.getInstallReferrer();
                String referrer = response.getInstallReferrer();
                long referrerClickTimestampSeconds = response.getReferrerClickTimestampSeconds();
                long appInstallTimestampSeconds = response.getInstallBeginTimestampSeconds();
                // The session is ended once the three values are read, before they are logged.
                session.endConnection();
                TvAnalytics.logInstallReferrer(this.context, referrer, referrerClickTimestampSeconds, appInstallTimestampSeconds);
            } catch (RemoteException e) {
                // A failure builds a message that is never used, so the referrer goes unlogged and
                // the session may stay open.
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
}
