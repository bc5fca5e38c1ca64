/*
 * Shows won gifts as rows in a RecyclerView. The adapter keeps its own list of GiftListItem, and
 * each bound row shows the item's picture, name, converted end time and winner names. Tapping a
 * row opens a dialog with that gift's details. The list changes only through updateItems, which
 * replaces the whole contents and rebinds every row.
 */
package app.fennetia.sdk.winlist

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.fennetia.sdk.R
import app.fennetia.sdk.Utils
import app.fennetia.sdk.giftdetail.GiftDetailView
import app.fennetia.sdk.results.GiftListResult.GiftListItem

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

internal class WinListAdapter(private val mActivity: Activity) : RecyclerView.Adapter<WinListAdapter.WinListViewHolder>() {
    /**
     * Owned by the adapter: updateItems copies the elements in, so adding to or removing from the
     * caller's list afterwards does not change what is shown.
     */
    private val items = ArrayList<GiftListItem>()

    class WinListViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WinListViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.fennetia_listitem_win, parent, false)

        return WinListViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: WinListViewHolder, position: Int) {
        val item = items[position]

        // The picture is scaled to fill the image view and cropped at the centre; fit() makes
        // Picasso wait until the target view has a measured size before loading.
        val mainPicture = Picasso.get()
                .load(item.mainPicture)
                .fit()
                .centerCrop()

        mainPicture
                .into(holder.itemView.findViewById<ImageView>(R.id.uiWinMainPicture),
                        object: Callback {
                            override fun onSuccess() {
                                // The loading placeholder is hidden only once the picture has
                                // arrived, and it is looked up on the same holder the request was
                                // started for.
                                holder.itemView.findViewById<ImageView>(R.id.uiWinMainPictureLoading).visibility = View.GONE
                            }

                            override fun onError(exception: Exception) {
                            }
                        })

        holder.itemView.findViewById<TextView>(R.id.uiWinGiftName).text = item.name

        holder.itemView.findViewById<TextView>(R.id.uiWinDate).text = Utils.convertTime(item.endTime)

        // Winner names are joined with a comma and a space, so ["x", "y"] becomes "x, y"; a null
        // luckyUsers sets the text to null and the view shows nothing.
        holder.itemView.findViewById<TextView>(R.id.uiWinWinnerName).text = item.luckyUsers?.joinToString(
                separator = ", ",
                prefix = "",
                postfix = "",
                truncated = "..."
        )

        holder.itemView.setOnClickListener {
            // A new dialog is built on every tap with the adapter's activity, not the row's
            // context, and its detail view is created for this item's id.
            val dialog = MaterialDialog(mActivity)
            // gift details as scrollable dialog content
            dialog.customView(view = GiftDetailView(mActivity, item.id), scrollable = true)

            // button that closes the dialog
            dialog.positiveButton {
                dialog.dismiss()
            }

            dialog.show()
        }
    }

    fun updateItems(newItems: List<GiftListItem>) {
        items.clear()
        items.addAll(newItems)

        // The contents are replaced as a whole, so every visible row is bound again.
        notifyDataSetChanged()
    }
}
