/*
 * Lists the user's locally stored recent plays, upcoming reminders and favorites as feed rows.
 * loadItems builds each section as a divider row followed by content rows, and ItemListAdapter
 * renders the result. The list is rebuilt through notifyAction on view creation, on
 * pull-to-refresh and on a ReloadEvent, while a DataChangedEvent only redraws the existing rows.
 * Building the reminder section also rewrites stored reminders, keeping only future ones.
 */
package live.free.tv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import live.free.tv.MainPage;
import live.free.tv.R;
import live.free.tv.classes.ActionFragment;
import live.free.tv.classes.Show;
import live.free.tv.items.CenterImageItem;
import live.free.tv.items.FeedItem;
import live.free.tv.items.ItemListAdapter;
import live.free.tv.items.MarginItem;
import live.free.tv.services.events.DataChangedEvent;
import live.free.tv.services.events.ReloadEvent;
import live.free.tv.util.AppUtils;
import live.free.tv.util.LocalDataStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryFragment extends ActionFragment {
	
	private Context context;
	
	@BindView(R.id.lv_listview)
	ListView mListView;
	@BindView(R.id.swipe_refresh_layout)
	SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Replaced wholesale by notifyAction with a freshly built list that is handed to the adapter.
	 */
	private List<FeedItem> items = new ArrayList<>();
	private ItemListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_library, container, false);
		ButterKnife.bind(this, v);
		
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				notifyAction();
                mListView.requestFocus();
			}
		});
		adapter = new ItemListAdapter(context, items);
		mListView.setAdapter(adapter);
		notifyAction();

		return v;
	}
	
	/**
	 * EventBus delivery spans only onStart to onStop, so events posted while the fragment is
	 * stopped are not received here.
	 */
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);
	}
	
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	/**
	 * Builds rows in fixed order: recent plays, reminders, favorites, then a trailing margin.
	 */
	private List<FeedItem> loadItems() {
		List<FeedItem> items = new ArrayList<>();
		
		try {
			
			JSONArray recentPlayedArray = getRecentPlayedArray();
			// An empty history adds nothing, not even its divider; the reminder section behaves
			// the same.
			if (recentPlayedArray.length() != 0) {
				JSONObject more = new JSONObject();
				more.put("type", "internal");
				more.put("title", context.getString(R.string.sort_edit));
				more.put("ref", "edit-recentPlays");
				
				JSONObject divider = new JSONObject();
				divider.put("type", "divider");
				divider.put("title", context.getString(R.string.divider_recent_played));
				divider.put("more", more);
				AppUtils.addRowForType(context, divider, items);
				
				JSONObject source = new JSONObject();
				source.put("type", "carousel");
				source.put("shouldShuffle", false);
				source.put("items", recentPlayedArray);
				AppUtils.addRowForType(context, source, items);
			}
			
			JSONArray reminderArray = getReminderArray();
			if (reminderArray.length() != 0) {
				JSONObject more = new JSONObject();
				more.put("type", "internal");
				more.put("title", context.getString(R.string.sort_edit));
				more.put("ref", "edit-reminders");
				
				JSONObject divider = new JSONObject();
				divider.put("type", "divider");
				divider.put("title", context.getString(R.string.divider_reminder));
				divider.put("more", more);
				AppUtils.addRowForType(context, divider, items);
				
				JSONObject source = new JSONObject();
				source.put("type", "carousel");
				source.put("shouldShuffle", false);
				source.put("items", reminderArray);
				AppUtils.addRowForType(context, source, items);
			}
			
			JSONObject divider = new JSONObject();
			divider.put("type", "divider");
			divider.put("title", context.getString(R.string.divider_favorite));
			
			JSONArray array = getFavoritesArray();
			// Favorites always get a divider. With none stored, it has no edit link and a tutorial
			// image row follows; otherwise each favorite becomes its own row.
			if (array.length() == 0) {
				AppUtils.addRowForType(context, divider, items);
				
				String favoriteTutorialMessage = context.getString(R.string.message_favorite_tutorial_like);
				items.add(new CenterImageItem(context, favoriteTutorialMessage, context.getResources().getDrawable(R.drawable.favorite_tutorial_like), AppUtils.dpToPx(context, 80), AppUtils.dpToPx(context, 20), AppUtils.dpToPx(context, 20)));
			} else {
				JSONObject more = new JSONObject();
				more.put("type", "internal");
				more.put("title", context.getString(R.string.sort_edit));
				more.put("ref", "edit-favorites");
				divider.put("more", more);
				AppUtils.addRowForType(context, divider, items);
				for (int i = 0; i < array.length(); i++) {
					AppUtils.addRowForType(context, array.getJSONObject(i), items);
				}
			}
			
			items.add(new MarginItem(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return items;
	}
	
	/**
	 * Reverses stored history, so [A, B, C] becomes [C, B, A], tagging each with vectorName
	 * history; a missing recentPlayedChannels key yields an empty array.
	 */
	private JSONArray getRecentPlayedArray() {
		JSONArray source = new JSONArray();
		
		try {
			JSONArray savedShows = LocalDataStore.getHistory(context).getJSONArray("recentPlayedChannels");
			// Newest plays are stored last, so walk backwards
			for (int i = savedShows.length() - 1; i >= 0; i--) {
				JSONObject object = savedShows.getJSONObject(i);
				object.put("vectorName", "history");
				
				source.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return source;
	}
	
	/**
	 * Tags object entries in place with vectorName favorite and returns the array LocalDataStore
	 * gave; non-object entries are left as they are.
	 */
	private JSONArray getFavoritesArray() {
		JSONArray channels = LocalDataStore.getFavorites(context);
		
		for (int i = 0; i < channels.length(); i++) {
			JSONObject object = channels.optJSONObject(i);
			if (object != null) {
				try {
					object.put("vectorName", "favorite");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return channels;
	}
	
	/**
	 * Keeps shows whose isComing is true, sorts them by expiry, then keeps those expiring after
	 * now. For example, expiries 300, 100, 200 at now 150 become 200, 300.
	 */
	private JSONArray getReminderArray() {
		JSONArray source = new JSONArray();
		
		try {
			JSONArray reminders = LocalDataStore.getReminders(context);
			List<JSONObject> list = AppUtils.jsonArrayToList(reminders);
			ArrayList<JSONObject> relevantList = new ArrayList<>();
			
			for (int i = 0; i < list.size(); i++) {
				Show show = new Show(list.get(i));
				
				if (show.isComing(context)) {
					relevantList.add(list.get(i));
				}
			}
			
			Collections.sort(relevantList, (o1, o2) -> compareByStartTime(o1, o2));
			
			// Keep only reminders still in the future and store the pruned list
			for (int i = 0; i < relevantList.size(); i++) {
				Show show = new Show(relevantList.get(i));
				
				if (show.getExpiryTime(context) > System.currentTimeMillis()) {
					show.getJson().put("vectorName", "reminder");
					source.put(show.getJson());
				}
			}
			
			// Saves the pruned list back, so opening the library drops past reminders from
			// storage; a JSONException skips the save.
			LocalDataStore.saveReminders(context, source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return source;
	}
	
	/**
	 * Ascending by expiry time; Long.compare avoids the overflow an int-cast subtraction could
	 * hit.
	 */
	private int compareByStartTime(JSONObject o1, JSONObject o2) {
		Show show1 = new Show(o1);
		Show show2 = new Show(o2);
		
		return Long.compare(show1.getExpiryTime(context), show2.getExpiryTime(context));
	}
	
	@Override
	public void notifyAction() {
		// Refresh and event callbacks can arrive while the fragment is detached, when context and
		// resources are unusable.
		if (! isAdded()) {
			return;
		}
		
		items = loadItems();
		adapter.setItems(items);
		mSwipeRefreshLayout.setRefreshing(false);
	}
	
	@Override
	public void clearState() {
		// Scrolls to the top and calls onTabReselected; the host activity must be a MainPage or
		// the cast throws.
		mListView.setSelectionFromTop(0, 0);
		((MainPage)context).onTabReselected();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(DataChangedEvent event) {
		// Null until onCreateView has run.
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ReloadEvent event) {
		notifyAction();
	}
	
}
