/*
 * Binds four views of the personal fragment: the collection's swipe-refresh layout and list view,
 * and a daily-login notification layout with its text. unbind nulls those four fields and then
 * target, so the binder can be unbound only once.
 */
package live.free.tv.fragments;

import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

/**
 * ButterKnife view binding for {@link PersonalFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class PersonalFragmentBinder<T extends PersonalFragment> implements Unbinder {
  protected T target;

  public PersonalFragmentBinder(T target, Finder finder, Object source) {
    this.target = target;
    target.mSwipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.fragment_personal_collection_srl,
        "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = finder.findRequiredViewAsType(source, R.id.fragment_personal_collection_lv,
        "field 'mListView'", ListView.class);
    // The daily-login notification views are required lookups like the list, so the layout must
    // include them. A missing id or a wrong type throws during construction.
    target.mDailyLoginNotificationRelativeLayout = finder.findRequiredViewAsType(source, R.id.fragment_personal_daily_login_notification_rl,
        "field 'mDailyLoginNotificationRelativeLayout'", RelativeLayout.class);
    target.mDailyLoginNotificationTextView = finder.findRequiredViewAsType(source, R.id.fragment_personal_daily_login_notification_tv,
        "field 'mDailyLoginNotificationTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mSwipeRefreshLayout = null;
    target.mListView = null;
    target.mDailyLoginNotificationRelativeLayout = null;
    target.mDailyLoginNotificationTextView = null;
    // Clearing target makes a second unbind throw.
    this.target = null;
  }
}
