/*
 * Writes the given object to the blacklist message-id file, serializing it only when run;
 * LocalDataStore.addBlacklistMessageId builds the object and posts this task.
 */
package live.free.tv.util;

import android.content.Context;

import org.json.JSONObject;

final class SaveBlacklistMessageIdTask implements Runnable {

    final Context context;
    final JSONObject object;

    SaveBlacklistMessageIdTask(Context context, JSONObject object) {
        this.context = context;
        this.object = object;
    }

    @Override
    public final void run() {
        AppUtils.writeInternalFile(this.context, LocalDataStore.blacklistMessageIdFile,
                this.object.toString());
    }
}
