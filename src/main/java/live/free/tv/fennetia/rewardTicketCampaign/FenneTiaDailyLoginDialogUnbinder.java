/*
 * Binds the views of the daily login dialog layout onto the fields of a FenneTiaDailyLoginDialog
 * in ButterKnife's generated style. The constructor does every lookup at once against the given
 * source object. findRequiredViewAsType fails immediately if a view is missing or has the wrong
 * type, so the layout and these ids must change together. unbind only drops the reference to the
 * target and throws if called twice, and the view fields on the dialog stay assigned.
 */
package live.free.tv.fennetia.rewardTicketCampaign;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import live.free.tv.R;

public final class FenneTiaDailyLoginDialogUnbinder<T extends FenneTiaDailyLoginDialog> implements Unbinder {
    /**
     * Set to null by unbind, and the null check there uses it as the bound flag.
     */
    protected T target;

    public FenneTiaDailyLoginDialogUnbinder(T target, butterknife.internal.Finder finder, Object object) {
        this.target = target;

        // The quoted field name in each lookup only feeds the error text when that lookup fails.
        target.mTitleTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_title_tv, "field 'mTitleTextView'", TextView.class);
        target.mContentView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_content_tv, "field 'mContentView'", TextView.class);
        target.mPositiveTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_positive_tv, "field 'mPositiveTextView'", TextView.class);
        target.mNegativeTextView = finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_negative_tv, "field 'mNegativeTextView'", TextView.class);
        // Seven day labels kept in order ticket1 to ticket7, so list index 0 is day 1 and index 6
        // is day 7.
        target.mTicketDay = butterknife.internal.Utils.listOf(new TextView[]{
                finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ticket1_tv, "field 'mTicketDay'", TextView.class), finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ticket2_tv, "field 'mTicketDay'", TextView.class), finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ticket3_tv, "field 'mTicketDay'", TextView.class), finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ticket4_tv, "field 'mTicketDay'", TextView.class), finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ticket5_tv, "field 'mTicketDay'", TextView.class), finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ticket6_tv, "field 'mTicketDay'", TextView.class), finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ticket7_tv, "field 'mTicketDay'", TextView.class)});
        // Rings ring1 to ring7 follow the same day order as mTicketDay, so index i of both lists
        // refers to day i+1.
        target.mTaskDay = butterknife.internal.Utils.listOf(new ImageView[]{
                finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ring1_iv, "field 'mTaskDay'", ImageView.class), finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ring2_iv, "field 'mTaskDay'", ImageView.class), finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ring3_iv, "field 'mTaskDay'", ImageView.class), finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ring4_iv, "field 'mTaskDay'", ImageView.class), finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ring5_iv, "field 'mTaskDay'", ImageView.class), finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ring6_iv, "field 'mTaskDay'", ImageView.class), finder.findRequiredViewAsType(object, R.id.dialog_fennetia_daily_login_ring7_iv, "field 'mTaskDay'", ImageView.class)});
    }

    @Override
    public void unbind() {
      // A second unbind throws IllegalStateException instead of passing silently.
      if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
      this.target = null;
    }
}
