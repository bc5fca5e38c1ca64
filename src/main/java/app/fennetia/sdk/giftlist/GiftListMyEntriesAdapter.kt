/*
 * Shows the user's gift entry records in a RecyclerView. It reuses the win-list row layout and
 * hides the views that only wins need. updateItems replaces the whole backing list and redraws it.
 * onBindViewHolder fills each row from a RecordsItem and loads its picture with Picasso, and
 * tapping a row opens a dialog with that gift's detail view.
 */
package app.fennetia.sdk.giftlist

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.R
import app.fennetia.sdk.giftdetail.GiftDetailView
import app.fennetia.sdk.results.GiftListMyEntriesResult.RecordsItem
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class GiftListMyEntriesAdapter(
        private val mActivity:Activity
):RecyclerView.Adapter<GiftListMyEntriesAdapter.ViewHolder>(){

    /**
     * Only updateItems changes this list, so positions stay in step with the last notification.
     */
    private val items = ArrayList<RecordsItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = layoutInflater.inflate(R.layout.fennetia_listitem_win, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gift = items[position]
        // fit() waits until the ImageView has been measured and resizes the picture to its size.
        // centerCrop() then fills the view.
        Picasso.get().load(gift.mainPicture).fit().centerCrop().into(
                holder.itemView.findViewById<ImageView>(R.id.uiWinMainPicture),
                object: Callback {
                    override fun onSuccess() {
                        holder.itemView.findViewById<ImageView>(R.id.uiWinMainPictureLoading).visibility = View.GONE
                    }

                    // Load errors are ignored, so the loading indicator stays visible.
                    override fun onError(e: Exception) {
                    }
                }
        )
        holder.itemView.findViewById<TextView>(R.id.uiWinGiftName).text = gift.name
        // The date, the winner name and the metadata container come from the win layout and are
        // hidden for entry rows.
        holder.itemView.findViewById<TextView>(R.id.uiWinDate).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.uiWinWinnerName).visibility = View.GONE
        holder.itemView.setOnClickListener {
            // The dialog is built on the adapter's Activity, not the row's context, and shows the
            // detail for the gift.id captured at this bind.
            val detailDialog = MaterialDialog(mActivity)
            detailDialog.customView(view = GiftDetailView(mActivity, gift.id), scrollable = true)
            detailDialog.positiveButton {
                detailDialog.dismiss()
            }
            detailDialog.show()
        }
        holder.itemView.findViewById<LinearLayout>(R.id.uiWinMetadataContainer).visibility = View.GONE
    }

    /**
     * Copies the elements of newItems, so later changes to the caller's list do not reach the
     * adapter. An empty list clears all rows.
     */
    fun updateItems(newItems:List<RecordsItem>){
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View):RecyclerView.ViewHolder(view)

}
