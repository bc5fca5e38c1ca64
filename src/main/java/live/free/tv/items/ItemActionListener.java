/*
 * Reads and toggles whether a show item is a favorite or has a reminder, and reports the state
 * through two callbacks. Callers set the action type, item, source and both runnables. execute
 * reports the stored state without changing it: onSuccess when the item is already favorited or
 * has a reminder, onFailure otherwise. Each click flips that state in LocalDataStore and then runs
 * the callback for the new state. Both paths share the result field, which holds the last state
 * read or chosen.
 */
package live.free.tv.items;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import live.free.tv.classes.Show;
import live.free.tv.dialogs.DialogFactory;
import live.free.tv.push.PushManager;
import live.free.tv.util.LocalDataStore;

public final class ItemActionListener implements View.OnClickListener {
    /**
     * Selects the state to act on: 0 reads favorites and 1 reads reminders. With -1, the
     * constructor default, both execute and onClick do nothing. On click, 2 and any other value
     * are ignored.
     */
    int actionType;
    private Context context;
    /**
     * Starts FALSE, so with a type that has no case in execute the outcome depends on whatever an
     * earlier call left here.
     */
    private Boolean result;
    JSONObject item;
    String source;
    Runnable onSuccess;
    Runnable onFailure;

    public ItemActionListener(final Context context) {
        this.actionType = -1;
        this.result = Boolean.FALSE;
        this.context = context;
    }

    public final void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final void setItem(JSONObject item) {
        this.item = item;
    }

    public final void setOnSuccess(Runnable onSuccess) {
        this.onSuccess = onSuccess;
    }

    public final void setOnFailure(Runnable onFailure) {
        this.onFailure = onFailure;
    }

    public final void execute() {
        if (this.item == null) {
            return;
        }
        final JSONObject item = this.item;
        // The item id comes from "_id", falling back to "id" and then "ref".
        String itemId;
        if (item == null) {
            itemId = "";
        }
        else {
            itemId = item.optString("_id");
            // optString returns "" for a missing key, so {"id":"a7"} resolves to "a7" and
            // {"ref":"r1"} with neither "_id" nor "id" resolves to "r1".
            if (itemId.equals("")) {
                if (item.has("id")) {
                    itemId = item.optString("id");
                }
                else {
                    itemId = item.optString("ref");
                }
            }
        }
        final String id = itemId;
        switch (this.actionType) {
            case 1:
                result = LocalDataStore.hasReminder(this.context, new Show(this.item));
                break;
            case 0:
                result = LocalDataStore.isFavorite(this.context, id);
                break;
            case -1:
                return;
            default:
                break;
        }
        // Exactly one callback runs at most; a true result with no onSuccess falls through to
        // onFailure.
        if (this.result && this.onSuccess != null) {
            this.onSuccess.run();
        }
        else if (this.onFailure != null) {
            this.onFailure.run();
        }
    }

    @Override
    public final void onClick(final View v) {
        if (this.item == null) {
            return;
        }
        // Both callbacks must be set, because every toggle below runs one of them unconditionally.
        if (this.onSuccess == null || this.onFailure == null) {
            return;
        }
        final Show show = new Show(this.item);
        switch (this.actionType) {
            case 1:
                // result now holds the desired new state: true means a reminder is being added.
                this.result = !LocalDataStore.hasReminder(this.context, show);
                // A show that is not coming is left as stored, and no callback runs.
                if (!show.isComing(this.context)) {
                    return;
                }
                final long startTime = show.getExpiryTime(this.context);
                // The alarm key is the hash of the ref, the key of an upcoming show that the
                // receiver and syncReminders build too; cancel builds it the same way.
                final int hashCode = show.ref.hashCode();
                if (this.result) {
                    PushManager.getInstance().scheduleLiveReminder(this.context, hashCode, startTime);
                    LocalDataStore.addReminder(this.context, show, this.source);
                    this.onSuccess.run();
                }
                else {
                    new StringBuilder("cancel the alarm - hash code: ").append(hashCode).append(" ref: ").append(show.ref);
                    PushManager.getInstance().cancelLiveReminder(this.context, hashCode);
                    LocalDataStore.removeReminder(this.context, show);
                    this.onFailure.run();
                }
                return;
            case 0:
                this.result = !LocalDataStore.isFavorite(this.context, show.id);
                if (this.result) {
                    // When the update-push dialog is shown, this method does not store the
                    // favorite; the dialog receives the show and source. onSuccess runs in either
                    // branch.
                    if (!PushManager.getInstance().shouldShowUpdatePushDialog(this.context)) {
                        LocalDataStore.addFavorite(this.context, show, this.source);
                    }
                    else {
                        DialogFactory.createEnableUpdatePushDialog(this.context, show, this.source).show();
                    }
                    this.onSuccess.run();
                }
                else {
                    LocalDataStore.removeFavorite(this.context, show);
                    this.onFailure.run();
                }
                return;
            case 2:
                return;
            case -1:
                break;
            default:
                return;
        }
    }
}
