/*
 * Fills RecyclerView rows with gift items, showing each gift's name, picture, entry count and
 * deadline, and turns a tap on an open gift into an entry request. A tap goes to
 * participateWithOptions, which shows an entry-count dialog for 'jp' or 'test', then to
 * participate, which sends the request through GiftParticipateControl and reports progress and
 * outcome to AdParticipate. Only one entry runs at a time: mIsParticipating stays set until the
 * host calls participateDone. updateItems replaces the data, replays an entry requested before any
 * items were loaded, and restarts a once-per-second rebind that keeps the deadline text current
 * until stopUpdateDeadlineTimer is called.
 */
package app.fennetia.sdk.giftlist

import android.app.Activity
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.graphics.Typeface

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import app.fennetia.sdk.FenneTiaSdk
import app.fennetia.sdk.InputFilterMinMax
import app.fennetia.sdk.R
import app.fennetia.sdk.Utils
import app.fennetia.sdk.ad.AdParticipate
import app.fennetia.sdk.gift.GiftParticipateControl
import app.fennetia.sdk.getInt
import app.fennetia.sdk.getSharedPref
import app.fennetia.sdk.getString
import app.fennetia.sdk.results.GiftListResult
import app.fennetia.sdk.results.GiftParticipateResult
import app.fennetia.sdk.results.GiftParticipateStatus

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.squareup.picasso.Picasso

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * onParticipateComplete is invoked only after a SUCCESS result, once the stored counts and the row
 * have been updated.
 */
class GiftListAdapter(private val mActivity: Activity, private val onParticipateComplete: () -> Unit): RecyclerView.Adapter<GiftListAdapter.GiftListViewHolder>() {
    /**
     * The open base type has a single subclass here, and onBindViewHolder binds only
     * GiftItemViewHolder instances.
     */
    open class GiftListViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class GiftItemViewHolder(view: View) : GiftListViewHolder(view)
    /**
     * Both values live in the companion object, so they are shared by every adapter instance and
     * keep the last entered gift even after the adapter is gone.
     */
    companion object {
        var prevGiftMainPicture: String? = null
        var prevGiftEndTimeInHours: Long? = null
    }

    /**
     * After updateItems this holds only items with ENABLE status.
     */
    private val mItems = ArrayList<GiftListResult.GiftListItem>()
    private var mEnteredTimes: Int = 0
    private var mFreeEntryLimit: Int = 0
    /**
     * Set when participate starts a request and cleared only by participateDone; while it is set,
     * further participate calls return without doing anything.
     */
    private var mIsParticipating = false
    /**
     * The position used by the most recent participate call, which participateAgain and
     * participateDone reuse.
     */
    private var mPrevPosition: Int? = null
    private val mAdParticipate = AdParticipate(mActivity)
    /**
     * A position of -1 means nothing is pending; participate stores its arguments here when no
     * items are loaded yet.
     */
    private var mCachedParticipateEvent = FenneTiaSdk.ParticipateAtEvent(-1)
    /**
     * A placeholder job, so the first cancel in startUpdateDeadlineTimer has something to cancel
     * without a null check.
     */
    private var mUpdateDeadlineJob: Job = Job()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftListViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fennetia_listitem_gift, parent, false)
        return GiftItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onBindViewHolder(holder: GiftListViewHolder, position: Int) {
        if (holder !is GiftItemViewHolder) return
        val model = mItems[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.uiGiftName).apply {
                text = model.name
            }
            // Rows are recycled, so both branches set clickability and the button background
            // explicitly; otherwise a reused row would keep another row's look.
            if (mIsParticipating && mPrevPosition == position) {
                isClickable = false
                isEnabled = false
                findViewById<TextView>(R.id.uiGiftEnterButton).apply {
                    background = ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.fennetia_gray_filled_button, null)
                }
            }else {
                isClickable = true
                isEnabled = true
                findViewById<TextView>(R.id.uiGiftEnterButton).apply {
                    background = ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.fennetia_filled_button, null)
                }
            }
            // fit() resizes the image to the ImageView's bounds, and centerCrop fills those
            // bounds, trimming the overflow.
            Picasso.get().load(model.mainPicture).fit().centerCrop().into(findViewById<ImageView>(R.id.uiGiftMainPicture))

            if (model.status == GiftListFragment.GiftStatus.ENABLE.value) {
                // An ended gift loses its click listener and shows a grey "closed" button; an open
                // one routes taps to participateWithOptions with the position from this bind.
                if (Utils.isEnded(model.endTime)) {
                    isClickable = false
                    isEnabled = false
                    this.setOnClickListener(null)
                    findViewById<TextView>(R.id.uiGiftEnterButton).apply {
                        background = ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.fennetia_gray_filled_button, null)
                        text = mActivity.getString(R.string.fennetia_button_closed)
                    }
                }else {
                    isClickable = true
                    isEnabled = true
                    this.setOnClickListener {
                        participateWithOptions(position)
                    }
                    findViewById<TextView>(R.id.uiGiftEnterButton).apply {
                        background = ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.fennetia_filled_button, null)
                        text = mActivity.getString(R.string.fennetia_button_enter)
                    }
                }
                findViewById<RelativeLayout>(R.id.uiGiftComingSoonOverlay).apply {
                    visibility = View.GONE
                }
                findViewById<TextView>(R.id.uiGiftEntryCount).apply {
                    // Zero and one both use the singular string; for example, a count of 5 uses
                    // the plural string.
                    text = when (model.entryCount) {
                        0 -> String.format(mActivity.getString(R.string.fennetia_listitem_gift_entry_singular), 0)
                        1 -> String.format(mActivity.getString(R.string.fennetia_listitem_gift_entry_singular), 1)
                        else -> String.format(mActivity.getString(R.string.fennetia_listitem_gift_entry_plural), model.entryCount)
                    }
                }
                findViewById<TextView>(R.id.uiGiftDeadlineTime).apply {
                    text = Utils.convertTimeForGiftListView(model.endTime)
                    // The else branch resets the colour and weight, because a recycled view would
                    // otherwise keep the bold near-deadline style.
                    if (Utils.isGoingToEnd(model.endTime)) {
                        setTextColor(ContextCompat.getColor(mActivity, R.color.fennetia_gift_deadline_near_text))
                        setTypeface(null, Typeface.BOLD)
                    }else {
                        setTextColor(ContextCompat.getColor(mActivity, R.color.fennetia_gift_deadline_text))
                        setTypeface(null, Typeface.NORMAL)
                    }
                }

            }else if (model.status == GiftListFragment.GiftStatus.DISABLE.value) {
                // Disabled gifts get no click listener, show the coming-soon overlay, and always
                // display "0" entries.
                this.setOnClickListener(null)
                findViewById<RelativeLayout>(R.id.uiGiftComingSoonOverlay).apply {
                    visibility = View.VISIBLE
                }
                findViewById<TextView>(R.id.uiGiftEntryCount).apply {
                    text = "0"
                }
                findViewById<TextView>(R.id.uiGiftDeadlineTime).apply {
                    text = Utils.convertTimeForGiftListView(model.endTime)
                    if (Utils.isGoingToEnd(model.endTime)) {
                        setTextColor(ContextCompat.getColor(mActivity, R.color.fennetia_gift_deadline_near_text))
                        setTypeface(null, Typeface.BOLD)
                    }else {
                        setTextColor(ContextCompat.getColor(mActivity, R.color.fennetia_gift_deadline_text))
                        setTypeface(null, Typeface.NORMAL)
                    }
                }
            }
        }
    }

    /**
     * Order matters: items are replaced before the cached entry is replayed, so participate finds
     * a non-empty list; the timer restart comes last.
     */
    fun updateItems(newItems: List<GiftListResult.GiftListItem>) {
        mItems.clear()
        // Only ENABLE items are kept, so positions here count within the filtered list.
        mItems.addAll(newItems.filter { it.status == GiftListFragment.GiftStatus.ENABLE.value }.toTypedArray())

        mEnteredTimes = mActivity.getSharedPref().getInt("EnteredTimes")
        mFreeEntryLimit = mActivity.getSharedPref().getInt("FreeEntryLimit")
        // Example: participate(2) called while the list was empty is cached; a later updateItems
        // with five items runs participate(2, ...) and then resets the cache to -1.
        if (mCachedParticipateEvent.position >= 0) {
            participate(mCachedParticipateEvent.position, mCachedParticipateEvent.entryNum, mCachedParticipateEvent.noConsumption)
            mCachedParticipateEvent = FenneTiaSdk.ParticipateAtEvent(-1)
        }
        notifyDataSetChanged()

        startUpdateDeadlineTimer()
    }

    /**
     * Other countries skip the dialog and enter once with the default options.
     */
    private fun participateWithOptions(position: Int) {
        // The entry-count dialog is only shown for 'jp' or 'test'
        val country = mActivity.getSharedPref().getString("Country")
        if (country == "jp" || country == "test") {
            val dialog = MaterialDialog(mActivity).customView(R.layout.fennetia_dialog_participate_option, scrollable = true)
            val dialogLayout = dialog.getCustomView()
            // Remaining entries are freeEntryLimit minus enteredTimes; for example, a limit of 10
            // with 7 used shows 3 and caps the count at 3.
            val freeEntryLimit: Int = dialogLayout.context.getSharedPref().getInt("FreeEntryLimit")
            val enteredTimes: Int = dialogLayout.context.getSharedPref().getInt("EnteredTimes")
            dialogLayout.findViewById<TextView>(R.id.uiParticipateOptionEntryLimit).apply {
                val text = dialogLayout.context.getString(R.string.fennetia_dialog_participate_option_content)
                setText(String.format(text, freeEntryLimit - enteredTimes))
            }
            dialogLayout.findViewById<ImageView>(R.id.uiParticipateOptionPlus).setOnClickListener {
                val editText = dialogLayout.findViewById<EditText>(R.id.uiParticipateOptionEditText)
                // Does nothing if the field is empty or not a number.
                var entryNum = editText.text.toString().toIntOrNull() ?: return@setOnClickListener
                // The plus button stops at the remaining count: with 3 remaining and 3 in the
                // field, nothing changes.
                if (entryNum < freeEntryLimit - enteredTimes) {
                    entryNum += 1
                    dialogLayout.findViewById<EditText>(R.id.uiParticipateOptionEditText).apply {
                        setText(entryNum.toString())
                    }
                }
            }
            dialogLayout.findViewById<ImageView>(R.id.uiParticipateOptionMinus).setOnClickListener {
                val editText = dialogLayout.findViewById<EditText>(R.id.uiParticipateOptionEditText)
                var entryNum = editText.text.toString().toIntOrNull() ?: return@setOnClickListener
                // The minus button never goes below 1.
                if (entryNum > 1) {
                    entryNum -= 1
                    dialogLayout.findViewById<EditText>(R.id.uiParticipateOptionEditText).apply {
                        setText(entryNum.toString())
                    }
                }
            }
            dialogLayout.findViewById<EditText>(R.id.uiParticipateOptionEditText).apply {
                // Hands InputFilterMinMax the same 1..remaining range that the buttons enforce.
                filters = arrayOf<InputFilter>(InputFilterMinMax(1, freeEntryLimit - enteredTimes))
            }
            dialogLayout.findViewById<Button>(R.id.uiParticipateOptionYes).setOnClickListener {
                dialog.cancel()
                try {
                    val editText = dialogLayout.findViewById<EditText>(R.id.uiParticipateOptionEditText)
                    // toInt throws on an empty or non-numeric field, and the catch then falls back
                    // to a single entry.
                    val entryNum = editText.text.toString().toInt()
                    participate(position, entryNum)
                } catch (e: Exception) {
                    e.printStackTrace()
                    participate(position)
                }
            }
            dialogLayout.findViewById<TextView>(R.id.uiParticipateOptionNo).setOnClickListener {
                dialog.cancel()
            }
            dialog.show()
        }else {
            participate(position)
        }
    }

    /**
     * entryNum defaults to 1 and noConsumption to false; the call does nothing while another entry
     * is in progress.
     */
    fun participate(position: Int, entryNum: Int = 1, noConsumption: Boolean = false) {
        // With no items loaded, indexing mItems would fail, so the request is saved for
        // updateItems to replay.
        if (mItems.size == 0) {
            mCachedParticipateEvent = FenneTiaSdk.ParticipateAtEvent(position, entryNum, noConsumption)
            return
        }
        // A second call while one is in flight is dropped, not queued.
        if (mIsParticipating) return
        mIsParticipating = true

        // The receiver gets the stored count plus this request before the request is sent; for
        // example, 7 stored plus 3 gives 10. If no receiver is set, the call is skipped.
        val totalEnteredTimes = mActivity.getSharedPref().getInt("EnteredTimes") + entryNum
        FenneTiaSdk.mGiftsReceiver?.onParticipate(totalEnteredTimes)

        val model = mItems[position]
        mPrevPosition = position

        // The companion values are recorded before the request, so they describe this gift
        // whatever the result.
        prevGiftMainPicture = model.mainPicture
        prevGiftEndTimeInHours = Utils.convertTimeForDiffInHours(model.endTime)

        // Status values other than SUCCESS, CLOSED and FAILED are ignored, and this callback does
        // not clear mIsParticipating.
        val success: (result: GiftParticipateResult) -> Unit = { result ->
            when (result.status) {
                GiftParticipateStatus.SUCCESS.value -> {
                    // The stored counts are replaced with the values the server returned, not with
                    // locally computed sums.
                    mActivity.getSharedPref().edit().apply {
                        putInt("EnteredTimes", result.enteredTimes)
                        putInt("FreeEntryLimit", result.freeEntryLimit)
                        apply()
                    }
                    // The model object is shared with mItems, so adding the accepted count here
                    // shows up on the next bind of that row.
                    model.entryCount += result.participate
                    notifyItemChanged(position)
                    onParticipateComplete()

                    mAdParticipate.completed(result.participate, entryNum, model.entryCount, noConsumption)
                }
                GiftParticipateStatus.CLOSED.value -> {
                    mAdParticipate.closed()
                }
                GiftParticipateStatus.FAILED.value -> {
                    mAdParticipate.failed()
                }
            }
        }

        // AdParticipate starts with the count expected after this entry; for example, 4 existing
        // plus 3 requested gives 7.
        val pre: () -> Unit = {
            notifyItemChanged(position)
            mAdParticipate.start(model.entryCount + entryNum)
        }

        GiftParticipateControl.getResult(mActivity, model.id, entryNum, noConsumption, pre, null, success)
    }

    /**
     * Does nothing before the first participate call; the in-progress check happens later, inside
     * participate.
     */
    fun participateAgain() {
        if (mPrevPosition != null) {
            participateWithOptions(mPrevPosition!!)
        }
    }

    /**
     * Releases the single-entry lock and rebinds the last row so it takes its enabled look again.
     */
    fun participateDone() {
        mIsParticipating = false
        if (mPrevPosition != null) {
            notifyItemChanged(mPrevPosition!!)
        }
    }

    /**
     * Cancelling a job that is already finished or cancelled has no effect.
     */
    fun stopUpdateDeadlineTimer() {
        mUpdateDeadlineJob.cancel()
    }

    /**
     * The old loop is cancelled first, so repeated updateItems calls do not stack loops; the job
     * runs in GlobalScope, so it outlives the adapter until stopUpdateDeadlineTimer is called.
     */
    fun startUpdateDeadlineTimer() {
        mUpdateDeadlineJob.cancel()
        // It runs on the Main dispatcher because notifyDataSetChanged must run on the UI thread;
        // cancelling the job ends the loop at its next delay.
        mUpdateDeadlineJob = GlobalScope.launch(Dispatchers.Main) {
            while (true) {
                notifyDataSetChanged()
                delay(1000)
            }
        }
    }
}
