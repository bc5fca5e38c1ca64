/*
 * Lets the user reorder and delete a list of channel entries, which persists as a JSON array
 * string through DeviceInfo. onCreate loads the entries. onCreateView wires a drag-sort list to a
 * DragSortHelper and adds a header whose edit button opens the channel editor. The drop and remove
 * listeners change the same items list, notify the adapter and save. The host activity must be
 * MainPage, since the header, onPause and saveItems all cast to it.
 */
package live.free.tv.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import live.free.tv.MainPage;
import live.free.tv.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceInfo;
import unnamed.DragSortHelper;
import unnamed.SortListAdapter;

public class SortFragment
  extends Fragment
{
  public Context activity;
  @BindView(2131689622)
  public DragSortListView mDragSortListView;
  /**
   * A single list of parsed JSON entries, handed to the adapter and changed in place by both
   * listeners; its order is the saved order.
   */
  public List<JSONObject> items;
  private DragSortHelper dragController;
  private SortListAdapter adapter;
  private DragSortListView.DropListener dropListener = new DragSortListView.DropListener()
  {
    @Override
    public final void drop(int paramAnonymousInt1, int paramAnonymousInt2)
    {
      // A drop onto the same slot changes nothing, so nothing is saved. Example: with items
      // [A,B,C], drop(0,2) removes A to give [B,C], then inserts it at 2 to give [B,C,A].
      if (paramAnonymousInt1 != paramAnonymousInt2)
      {
        JSONObject localJSONObject = (JSONObject)SortFragment.this.items.get(paramAnonymousInt1);
        SortFragment.this.items.remove(paramAnonymousInt1);
        SortFragment.this.items.add(paramAnonymousInt2, localJSONObject);
        SortFragment.this.adapter.notifyDataSetChanged();
        SortFragment.this.saveItems();
      }
    }
  };
  private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener()
  {
    @Override
    public final void remove(int paramAnonymousInt)
    {
      // Deletes the entry, redraws and saves at once, so the removal persists even if onPause
      // never runs.
      SortFragment.this.items.remove(paramAnonymousInt);
      SortFragment.this.adapter.notifyDataSetChanged();
      SortFragment.this.saveItems();
    }
  };
  
  public SortFragment() {}
  
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    this.activity = getActivity();
    // Loaded here so the list exists before onCreateView builds the adapter from it.
    this.items = loadItems();
  }
  
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    View localView = paramLayoutInflater.inflate(R.layout.fragment_sort, paramViewGroup, false);
    ButterKnife.bind(this, localView);
    this.dragController = new DragSortHelper(this.mDragSortListView);
    // Turns on both sorting and removal, and points the helper at the drag-handle and remove-icon
    // ids inside each row.
    this.dragController.dragInitMode = 0;
    this.dragController.dragHandleId = R.id.listitem_sort_drag_iv;
    this.dragController.removeEnabled = true;
    this.dragController.sortEnabled = true;
    this.dragController.removeMode = 0;
    this.dragController.clickRemoveId = R.id.listitem_sort_remove_iv;
    // The same helper draws the floating row and reads touches, so it is set as both the float
    // view manager and the touch listener.
    this.mDragSortListView.setFloatViewManager(this.dragController);
    this.mDragSortListView.setOnTouchListener(this.dragController);
    this.mDragSortListView.setRemoveListener(this.removeListener);
    this.mDragSortListView.setDropListener(this.dropListener);
    Object localObject = paramLayoutInflater.inflate(R.layout.fragment_sort_header, null, false);
    ((TextView)((View)localObject).findViewById(R.id.fragment_sort_header_edit_tv)).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        ((MainPage)SortFragment.this.activity).openChannelEditor();
      }
    });
    // The header is added before setAdapter, which older ListView versions require.
    this.mDragSortListView.addHeaderView((View)localObject);
    this.adapter = new SortListAdapter(this.activity, this.items);
    this.mDragSortListView.setAdapter(this.adapter);
    return localView;
  }
  
  public void onPause()
  {
    // Saves when the user leaves and asks MainPage to rebuild its channel lists from the new
    // order.
    saveItems();
    ((MainPage)this.activity).refreshChannels();
    super.onPause();
  }
  
  private void saveItems()
  {
    JSONArray localJSONArray = new JSONArray();
    for (int i = 0; i < this.items.size(); i++)
    {
      localJSONArray.put(this.items.get(i));
      ((JSONObject)this.items.get(i)).toString();
    }
    DeviceInfo.saveSortList(this.activity, localJSONArray.toString());
    ((MainPage)this.activity).refreshChannels();
  }
  
  private List<JSONObject> loadItems()
  {
    Object localObject = new ArrayList();
    try
    {
      // On invalid JSON, the entries parsed before the error are returned. If the text does not
      // parse at all, the list is empty.
      JSONArray localJSONArray = new JSONArray(DeviceInfo.getSortList(this.activity));
      for (int i = 0; i < localJSONArray.length(); i++) {
        ((List)localObject).add(localJSONArray.getJSONObject(i));
      }
      return (List<JSONObject>)localObject;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    return (List<JSONObject>)localObject;
  }
}
