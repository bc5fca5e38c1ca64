/*
 * Shows the user's won gifts as rows in a RecyclerView. updateItems replaces the whole backing
 * list and rebinds every row. Each bound row loads the gift's main picture with Picasso and shows
 * the gift name, while the date, winner name and metadata views are hidden. Tapping a row opens a
 * MaterialDialog that hosts a GiftDetailView built for that gift's id.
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
import app.fennetia.sdk.results.GiftListMyWinsResult

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

internal class GiftListMyWinsAdapter(private val mActivity: Activity) : RecyclerView.Adapter<GiftListMyWinsAdapter.ViewHolder>() {

    /**
     * Backing list that only updateItems replaces, all at once, so an adapter position indexes
     * straight into it.
     */
    private val items = arrayListOf<GiftListMyWinsResult.WinsItem>()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fennetia_listitem_win, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val gift = items[position]

        // fit() sizes the request to the ImageView's measured bounds, and centerCrop fills those
        // bounds by cropping the overflow. The loading indicator is hidden only from onSuccess.
        Picasso.get().load(gift.mainPicture)
                .fit()
                .centerCrop().into(holder.itemView.findViewById<ImageView>(R.id.uiWinMainPicture),
                        object : Callback {
                            override fun onSuccess() {
                                holder.itemView.findViewById<ImageView>(R.id.uiWinMainPictureLoading).visibility = View.GONE
                            }

                            override fun onError(e: Exception) {
                            }
                        })

        holder.itemView.findViewById<TextView>(R.id.uiWinGiftName).text = gift.name
        // Only the picture and the name stay visible in this list, because this line, the next one
        // and the metadata line at the end of the method hide the rest for every row.
        holder.itemView.findViewById<TextView>(R.id.uiWinDate).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.uiWinWinnerName).visibility = View.GONE

        // The listener captures the gift from this bind. Each tap builds a new dialog and a new
        // GiftDetailView with mActivity rather than the row's own context.
        holder.itemView.setOnClickListener {
            val dialog = MaterialDialog(mActivity)
            dialog.customView(view = GiftDetailView(mActivity, gift.id), scrollable = true)
            // Dialog button that closes the gift detail
            dialog.positiveButton { dialog.dismiss() }
            dialog.show()
        }

        holder.itemView.findViewById<LinearLayout>(R.id.uiWinMetadataContainer).visibility = View.GONE
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Clearing before adding drops every row from the previous load. notifyDataSetChanged then
     * rebinds all rows without diffing. An empty list leaves the adapter with zero items.
     */
    fun updateItems(newItems: List<GiftListMyWinsResult.WinsItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

}
