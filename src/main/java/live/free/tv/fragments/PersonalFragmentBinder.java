package live.free.tv.fragments;

import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;

import live.free.tv.R;

/**
 * ButterKnife view binding for {@link PersonalFragment}.
 *
 * @param <T> fragment type whose views are bound.
 */
public final class PersonalFragmentBinder<T extends PersonalFragment> implements Unbinder {
  protected T target;

  /**
   * The collection list and refresh layout are bound first, then the daily-login notification
   * views.
   */
  public PersonalFragmentBinder(T target, butterknife.a.a_2 finder, Object source) {
    this.target = target;
    target.mSwipeRefreshLayout = finder.b(source, R.id.fragment_personal_collection_srl,
        "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mListView = finder.b(source, R.id.fragment_personal_collection_lv,
        "field 'mListView'", ListView.class);
    // The daily-login notification container and its text are bound as a pair.
    target.mDailyLoginNotificationRelativeLayout = finder.b(source, R.id.fragment_personal_daily_login_notification_rl,
        "field 'mDailyLoginNotificationRelativeLayout'", RelativeLayout.class);
    target.mDailyLoginNotificationTextView = finder.b(source, R.id.fragment_personal_daily_login_notification_tv,
        "field 'mDailyLoginNotificationTextView'", TextView.class);
  }
}
