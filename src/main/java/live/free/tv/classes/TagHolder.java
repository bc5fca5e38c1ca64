package live.free.tv.classes;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;

public final class TagHolder {

    /**
     * Holds the runtime class's simple name.
     */
    private final String simpleName = this.getClass().getSimpleName();

    public TagHolder() {
    }

    /**
     * Connects to the Play Store's install referrer service; the listener logs the referrer.
     */
    public void fetchInstallReferrer(Context context) {
        InstallReferrerClient session = InstallReferrerClient.newBuilder(context).build();
        session.startConnection(new TagHolder$1(this, session, context));
    }

}
