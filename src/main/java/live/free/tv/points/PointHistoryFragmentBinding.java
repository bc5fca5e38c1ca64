/*
 * Connects PointHistoryFragment's view fields to its inflated layout. The constructor looks up
 * each view by id through the ButterKnife Finder and assigns it to the target. unbind then
 * releases the binding's hold on that target.
 */
package live.free.tv.points;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import live.free.tv.R;

public final class PointHistoryFragmentBinding<T extends PointHistoryFragment> implements Unbinder {
  protected T target;

  public PointHistoryFragmentBinding(T target, Finder finder, Object object) {
    this.target = target;
    
    target.mPointsTextView = finder.findRequiredViewAsType(object, R.id.point_history_points_tv, "field 'mPointsTextView'", TextView.class);
    target.mExpirePointsTextView = finder.findRequiredViewAsType(object, R.id.point_history_expire_points_tv, "field 'mExpirePointsTextView'", TextView.class);
    target.mRedeemButton = finder.findRequiredView(object, R.id.point_history_redeem_tv, "field 'mRedeemButton'");
    target.mRewardHistoryTab = finder.findRequiredView(object, R.id.point_history_reward_history_tab_tv, "field 'mRewardHistoryTab'");
    target.mExpenditureHistoryTab = finder.findRequiredView(object, R.id.point_history_expenditure_history_tab_tv, "field 'mExpenditureHistoryTab'");
    target.mRecyclerView = finder.findRequiredViewAsType(object, R.id.point_history_rv, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // A second call throws, so each binding is unbound once. The view fields already set on the
    // target are not cleared here.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
