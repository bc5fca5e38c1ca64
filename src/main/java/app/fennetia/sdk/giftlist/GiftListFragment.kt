/*
 * Shows the gift list in a swipe-to-refresh RecyclerView and drives entries through the adapter.
 * onActivityCreated builds the adapter, wires pull-to-refresh to a reload, registers on the
 * default EventBus and starts the first load. The SDK call toggles the refresh spinner through the
 * two indicator callbacks. Results and entry outcomes arrive as main-thread events that are handed
 * to the adapter, and onDestroyView unregisters and stops the adapter's deadline timer.
 */
package app.fennetia.sdk.giftlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.fennetia.sdk.FenneTiaSdk
import app.fennetia.sdk.R
import app.fennetia.sdk.ad.AdParticipate
import app.fennetia.sdk.logException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The ongoing gifts tab: lists the gifts and runs entries asked for by row clicks or by the host
 * through a sticky ParticipateAtEvent.
 */
internal class GiftListFragment : Fragment() {

    enum class GiftListType(val value: String) {
        HOT("hot"),
        OPENED("closed")
    }

    enum class GiftStatus(val value: Int) {
        DISABLE(0),
        ENABLE(1),
        OPENED(2)
    }

    /**
     * Companion state is shared by every instance, and this fragment only ever sets it to true.
     */
    companion object {
        /**
         * Set when an entry was made without a click, so the result dialog uses the auto-entry title.
         */
        var isAutoParticipate = false
    }

    private var mAdapter: GiftListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fennetia_fragment_gift_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without an activity the view is left empty: there is no adapter, no refresh listener and
        // no EventBus registration.
        val act = activity ?: return this.logException(Exception("Context is null"))

        val view = requireView().findViewById<RecyclerView>(R.id.uiRecyclerView)
        view.layoutManager = LinearLayoutManager(act)
        mAdapter = GiftListAdapter(act) {}
        view.adapter = mAdapter

        val swipeRefresh: SwipeRefreshLayout = requireView().findViewById(R.id.uiSwipeRefresh)
        swipeRefresh.setOnRefreshListener {
            getGiftList()
        }

        // Registration comes after mAdapter is set because a sticky ParticipateAtEvent posted
        // earlier is delivered during register and goes straight to the adapter.
        EventBus.getDefault().register(this)
        getGiftList()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        mAdapter?.stopUpdateDeadlineTimer()
        super.onDestroyView()
    }

    private fun getGiftList() {
        val ctx = context ?: return this.logException(Exception("Context is null"))
        FenneTiaSdk.getGiftList(ctx, 0, false, this::showLoadingIndicator, this::hideLoadingIndicator)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGiftListLoaded(event: FenneTiaSdk.GiftListLoadedEvent) {
        val adapter = mAdapter ?: return
        adapter.updateItems(event.items)
        // Auto entry takes the first row only, and only when the new list is not empty. The flag
        // is set before participate so that the result dialog picks the auto-entry title.
        if (event.shouldAutoParticipate && adapter.itemCount > 0) {
            isAutoParticipate = true
            adapter.participate(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onParticipateAt(event: FenneTiaSdk.ParticipateAtEvent) {
        // Removing the sticky event first keeps it from being delivered again to a later
        // registration, such as this fragment after its view is recreated.
        EventBus.getDefault().removeStickyEvent(event)
        mAdapter?.participate(event.position, event.entryNum, event.noConsumption)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onParticipateDone(event: AdParticipate.ParticipateDoneEvent) {
        mAdapter?.participateDone()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onParticipateAgain(event: AdParticipate.ParticipateAgainEvent) {
        mAdapter?.participateAgain()
    }

    private fun showLoadingIndicator() {
        // view is null once the view is destroyed, so a load that finishes late leaves the
        // indicator alone.
        val layout: SwipeRefreshLayout? = view?.findViewById(R.id.uiSwipeRefresh)
        layout?.isRefreshing = true
    }

    private fun hideLoadingIndicator() {
        val layout: SwipeRefreshLayout? = view?.findViewById(R.id.uiSwipeRefresh)
        layout?.isRefreshing = false
    }
}
