/*
 * Shows a mixed list of points-history entries in a RecyclerView, with one row layout per kind of
 * entry. setItems swaps in the JSON array and refreshes the list. getItemViewType maps each entry
 * to a number based on which key it carries, and onCreateViewHolder inflates the layout and holder
 * for that number. onBindViewHolder parses the entry through HistoryItem and fills the holder's
 * text views. The numbers 1, 2 and 3 are repeated as literals in onCreateViewHolder, so the two
 * methods must change together.
 */
package live.free.tv.points;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import live.free.tv.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PointHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private JSONArray items;

  public PointHistoryAdapter(Context context) {
    this.context = context;
  }

  /**
   * Replaces the whole list and redraws every row. Passing null empties the list, because
   * getItemCount then reports 0.
   */
  public final void setItems(JSONArray items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public final int getItemCount() {
    if (items == null) return 0;
    return items.length();
  }

  @Override
  public final int getItemViewType(int position) {
    final int VIEW_TYPE_REWARD = 1;
    final int VIEW_TYPE_EXPENDITURE = 2;
    final int VIEW_TYPE_EXPIRATION = 3;
    // Keys are tested reward first, then expenditure, then expiration. An entry with none of them
    // gets -1, which onCreateViewHolder turns into an empty placeholder row.
    JSONObject item = items.optJSONObject(position);
    if (item.has("reward")) return VIEW_TYPE_REWARD;
    if (item.has("expenditure")) return VIEW_TYPE_EXPENDITURE;
    if (item.has("expiration")) return VIEW_TYPE_EXPIRATION;
    return -1;
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    if (viewType == 1) {
      View rewardView = inflater.inflate(R.layout.point_history_reward, parent, false);
      return new RewardViewHolder(rewardView);
    } else if (viewType == 2) {
      View expenditureView = inflater.inflate(R.layout.point_history_expenditure, parent, false);
      return new ExpenditureViewHolder(expenditureView);
    } else if (viewType == 3) {
      View expirationView = inflater.inflate(R.layout.point_history_expiration, parent, false);
      return new ExpirationViewHolder(expirationView);
    }

    // Fallback for any other type, such as -1. onBindViewHolder leaves this row untouched, since
    // EmptyViewHolder matches none of its branches.
    View view = inflater.inflate(R.layout.item_empty, parent, false);
    return new EmptyViewHolder(view);
  }

  @Override
  public final void onBindViewHolder(
    RecyclerView.ViewHolder holder,
    int position
  ) {
    JSONObject json = items.optJSONObject(position);
    if (json == null) return;

    // A fresh HistoryItem is parsed on every bind; nothing is cached between scrolls.
    HistoryItem item = new HistoryItem(json);

    if (holder instanceof RewardViewHolder) {
      RewardViewHolder rewardVH = (RewardViewHolder)holder;

      // Title
      rewardVH.titleView.setText(item.title);

      // Amount
      String amount = String.format(Locale.US, "%,d", item.amount);
      // Locale.US fixes comma grouping whatever the device language, so 12345 shows as "12,345".
      rewardVH.valueView.setText(amount);

      // Timestamp
      String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
      .format(new Date(item.timestampMillis));
      // The date uses the device's default locale and time zone, so the same entry can read
      // differently on two devices.
      rewardVH.timeView.setText(timestamp);
    } else if (holder instanceof ExpenditureViewHolder) {
      ExpenditureViewHolder expenditureVH = (ExpenditureViewHolder)holder;

      // Title
      expenditureVH.titleView.setText(item.title);

      // Value
      String value = String.format(Locale.US, "$%,d", item.amount / 10000);
      // The cost is integer-divided by 10000 before formatting, so any remainder is dropped: 25000
      // shows as "$2" and 9999 as "$0".
      expenditureVH.valueView.setText(value);

      // Timestamp
      String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
      .format(new Date(item.timestampMillis));
      expenditureVH.timeView.setText(timestamp);
    } else if (holder instanceof ExpirationViewHolder) {
      ExpirationViewHolder expirationVH = (ExpirationViewHolder)holder;
      // A zero expiring amount hides the whole row and skips the text. The else branch restores
      // visibility because holders are recycled and may arrive hidden from an earlier row.
      if (item.amount == 0) {
        expirationVH.container.setVisibility(View.GONE);
        return;
      } else {
        expirationVH.container.setVisibility(View.VISIBLE);
      }

      // Title
      expirationVH.titleView.setText(item.title);

      // Amount
      String amount = String.format(Locale.US, "%,d", -item.amount);
      // The amount is negated for display, so an expire value of 500 shows as "-500".
      expirationVH.valueView.setText(amount);

      // Timestamp
      String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
      .format(new Date(item.timestampMillis));
      expirationVH.timeView.setText(timestamp);
    }
  }

  static final class RewardViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView timeView;
    TextView valueView;

    RewardViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.point_history_reward_title_tv);
      timeView = itemView.findViewById(R.id.point_history_reward_time_tv);
      valueView = itemView.findViewById(R.id.point_history_reward_value_tv);
    }
  }

  static final class ExpenditureViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView timeView;
    TextView valueView;

    ExpenditureViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.point_history_expenditure_title_tv);
      timeView = itemView.findViewById(R.id.point_history_expenditure_time_tv);
      valueView = itemView.findViewById(R.id.point_history_expenditure_value_tv);
    }
  }

  /**
   * Unlike the other holders, it also keeps the row's container, which onBindViewHolder hides when
   * the amount is zero.
   */
  static final class ExpirationViewHolder extends RecyclerView.ViewHolder {
    View container;
    TextView titleView;
    TextView timeView;
    TextView valueView;

    ExpirationViewHolder(View itemView) {
      super(itemView);
      container = itemView.findViewById(R.id.point_history_expiration_cl);
      titleView = itemView.findViewById(R.id.point_history_expiration_title_tv);
      timeView = itemView.findViewById(R.id.point_history_expiration_time_tv);
      valueView = itemView.findViewById(R.id.point_history_expiration_value_tv);
    }
  }

  static final class EmptyViewHolder extends RecyclerView.ViewHolder {
    EmptyViewHolder(View itemView) {
      super(itemView);
    }
  }
}
