/*
 * A LinearLayout that inflates a list layout and sets up a vertical RecyclerView. Based on the
 * GiftListType, it asks GiftListControl for either the wins or the entries. When the callback
 * delivers the result, it attaches a new adapter of the matching kind. It then shows the
 * no-records text for an empty result, or shows the list and fills the adapter. The adapter is
 * attached only inside the callback, so the RecyclerView has none until the result arrives.
 */
package app.fennetia.sdk.giftlist

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.fennetia.sdk.R
import app.fennetia.sdk.results.GiftListMyEntriesResult
import app.fennetia.sdk.results.GiftListMyWinsResult

internal class GiftListView(mActivity: Activity, type: GiftListType) : LinearLayout(mActivity) {

    init {
        // Inflating with this as the root attaches the layout's children to this view, so the
        // findViewById calls below can resolve them.
        inflate(mActivity, R.layout.fennetia_view_gift_list, this)

        val uiRecyclerView = findViewById<RecyclerView>(R.id.uiRecyclerView)
        uiRecyclerView.setHasFixedSize(true)
        uiRecyclerView.layoutManager = LinearLayoutManager(mActivity)

        when (type) {
            GiftListType.WINS -> {
                GiftListControl.getMyWins(mActivity) { it: GiftListMyWinsResult ->
                    uiRecyclerView.adapter = GiftListMyWinsAdapter(mActivity)

                    val uiNoRecords = findViewById<TextView>(R.id.uiNoRecords)
                    // An empty result hides the list and shows uiNoRecords; a non-empty one does
                    // the reverse, so exactly one of the two is visible after each callback.
                    if (it.wins.isEmpty()) {
                        uiRecyclerView.visibility = View.GONE
                        uiNoRecords.visibility = View.VISIBLE
                    } else {
                        uiRecyclerView.visibility = View.VISIBLE
                        uiNoRecords.visibility = View.GONE
                        (uiRecyclerView.adapter as GiftListMyWinsAdapter).updateItems(it.wins)
                    }
                }
            }

            GiftListType.ENTRIES -> {
                GiftListControl.getMyEntries(mActivity) { it: GiftListMyEntriesResult ->
                    uiRecyclerView.adapter = GiftListMyEntriesAdapter(mActivity)

                    val uiNoRecords = findViewById<TextView>(R.id.uiNoRecords)
                    if (it.records.isEmpty()) {
                        uiRecyclerView.visibility = View.GONE
                        uiNoRecords.visibility = View.VISIBLE
                    } else {
                        uiRecyclerView.visibility = View.VISIBLE
                        uiNoRecords.visibility = View.GONE
                        (uiRecyclerView.adapter as GiftListMyEntriesAdapter).updateItems(it.records)
                    }
                }
            }
        }
    }

}
