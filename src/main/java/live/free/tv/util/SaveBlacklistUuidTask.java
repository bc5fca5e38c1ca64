/*
 * Writes the given object to the blacklist UUID file, serializing it only when run;
 * LocalDataStore.addBlacklistUuid builds the object and posts this task.
 */
package live.free.tv.util;

import android.content.Context;

import org.json.JSONObject;

final class SaveBlacklistUuidTask implements Runnable {

    final Context context;
    final JSONObject object;

    SaveBlacklistUuidTask(Context context, JSONObject object) {
        this.context = context;
        this.object = object;
    }

    @Override
    public final void run() {
        AppUtils.writeInternalFile(this.context, LocalDataStore.blacklistUuidFile,
                this.object.toString());
    }
}
