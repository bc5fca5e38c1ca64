package app.fennetia.sdk.winlist

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.fennetia.sdk.R
import app.fennetia.sdk.Utils
import app.fennetia.sdk.giftdetail.GiftDetailView
import app.fennetia.sdk.results.GiftListResult.GiftListItem

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.c.a
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fortunebox_listitem_win.view.*

internal class WinListAdapter(private val mActivity: Activity) : RecyclerView.Adapter<WinListAdapter.WinListViewHolder>() {
    // Holds only the last list passed to updateItems; starts empty, so nothing shows until the
    // first load.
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

        // Picasso loads the image asynchronously, so a recycled holder can still receive a
        // callback for an earlier item.
        val mainPicture = Picasso.get()
                .load(item.mainPicture)
                .a()
                .c()

        mainPicture
                .into(holder.itemView.uiWinMainPicture,
                        object: Callback {
                            override fun onSuccess() {
                                // The loading view is hidden only on success; on error it stays
                                // visible.
                                holder.itemView.uiWinMainPictureLoading.visibility = View.GONE
                            }

                            override fun onError(exception: Exception) {
                            }
                        })

        holder.itemView.uiWinGiftName.text = item.name

        holder.itemView.uiWinDate.text = Utils.convertTime(item.endTime)

        // A null winner list leaves the text null, which clears any name left from a recycled row.
        holder.itemView.uiWinWinnerName.text = item.luckyUsers?.joinToString(
                separator = ", ",
                prefix = "",
                postfix = "",
                truncated = "..."
        )

        // The listener captures this binding's item, so rebinding a recycled holder replaces it
        // with the new gift.
        holder.itemView.setOnClickListener {
            val dialog = MaterialDialog(mActivity)
            // gift details as scrollable dialog content
            dialog.a(null, GiftDetailView(mActivity, item.id), true)

            // button that closes the dialog
            dialog.a(null) {
                dialog.dismiss()
            }

            dialog.show()
        }
    }

    // The whole list is replaced rather than appended, so a refresh from offset 0 discards earlier
    // rows.
    fun updateItems(newItems: List<GiftListItem>) {
        items.clear()
        items.addAll(newItems)

        // Every row is rebound because no per-item change is computed.
        notifyDataSetChanged()
    }
}
