/*
 * Shows the list of opened gifts in a pull-to-refresh list. Setup in onActivityCreated attaches a
 * WinListAdapter to the RecyclerView, then getWinList asks GiftListControl for results from offset
 * 0 and passes the returned gift list to that adapter. The show and hide callbacks handed to
 * GiftListControl turn the refresh spinner on and off. The adapter must be set before any request,
 * because the result callback casts it back to WinListAdapter.
 */
package app.fennetia.sdk.winlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.fennetia.sdk.R
import app.fennetia.sdk.giftlist.GiftListControl
import app.fennetia.sdk.giftlist.GiftListFragment
import app.fennetia.sdk.logException

internal class WinListFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fennetia_fragment_win_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without a host activity, setup stops here and only logs, so no adapter, divider or
        // refresh listener is attached.
        val act = activity ?: return this.logException(Exception("Context is null"))

        val view = requireView().findViewById<RecyclerView>(R.id.uiRecyclerView)

        view.setHasFixedSize(true)
        view.layoutManager = LinearLayoutManager(act)
        view.adapter = WinListAdapter(act)

        val decoration = DividerItemDecoration(act, DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be resolved.
        decoration.setDrawable(
                ResourcesCompat.getDrawable(act.resources, R.drawable.fennetia_inset_gift_list_divider, null)!!)
        view.addItemDecoration(decoration)

        val swipeRefresh: SwipeRefreshLayout = requireView().findViewById(R.id.uiSwipeRefresh)

        swipeRefresh.setOnRefreshListener {
            // Refresh always reloads from offset 0, and because updateItems clears the list first,
            // the rows are replaced rather than appended.
            getWinList(0)
        }

        getWinList(0)
    }

    private fun getWinList(startFrom: Int) {
        val ctx = context ?: return this.logException(Exception("Context is null"))
        // A null return from getResult is logged with the same message as a missing context.
        GiftListControl.getResult(
                ctx,
                GiftListFragment.GiftListType.OPENED.value,
                startFrom,
                this::showLoadingIndicator,
                this::hideLoadingIndicator,
                {
                    // The list is looked up again when the result arrives, and requireView throws
                    // if the fragment no longer has a view at that point.
                    val view = requireView().findViewById<RecyclerView>(R.id.uiRecyclerView)
                    (view.adapter as WinListAdapter).updateItems(it.giftList)
                }
        ) ?: this.logException(Exception("Context is null"))
    }

    private fun showLoadingIndicator() {
        // Both indicator methods go through requireView, so they may only be called while the
        // fragment's view exists.
        val layout: SwipeRefreshLayout? = requireView().findViewById(R.id.uiSwipeRefresh)
        layout?.isRefreshing = true
    }

    private fun hideLoadingIndicator() {
        val layout: SwipeRefreshLayout? = requireView().findViewById(R.id.uiSwipeRefresh)
        layout?.isRefreshing = false
    }
}
