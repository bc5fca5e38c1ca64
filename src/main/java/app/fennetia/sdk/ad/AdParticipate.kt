/*
 * Drives the dialog shown while a gift entry request runs, and the result screens that follow it.
 * start opens a loading dialog that cannot be cancelled and a 5-second timer that polls mStatus
 * every 100 ms. The caller reports the outcome through completed, closed or failed, which only
 * change fields that the timer reads. When the timer ends, or an outcome lets it stop early,
 * nextStep posts ParticipateDoneEvent and rewrites the same dialog's view for the matching result.
 * The completed screen can lead to an interstitial ad and a second "enter again" dialog whose
 * buttons post ParticipateAgainEvent and reload the ad.
 */
package app.fennetia.sdk.ad

import android.app.Activity
import android.graphics.Color
import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import app.adstream.InterstitialAdManager
import app.fennetia.sdk.R
import app.fennetia.sdk.Utils
import app.fennetia.sdk.getInt
import app.fennetia.sdk.getSharedPref
import app.fennetia.sdk.giftlist.GiftListAdapter
import app.fennetia.sdk.giftlist.GiftListFragment

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.squareup.picasso.Picasso

import java.util.Locale

import jp.wasabeef.picasso.transformations.CropSquareTransformation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * One instance can be reused for several entries. start resets only mStatus and mGiftEntryNum, so
 * the entry counts and mNoConsumption keep the values from the last completed call until completed
 * runs again.
 */
class AdParticipate(private val mActivity: Activity) {

    /**
     * Stays RUNNING until the caller reports an outcome. At timeout, nextStep treats RUNNING the
     * same as COMPLETED.
     */
    enum class ApiStatus {
        RUNNING,
        COMPLETED,
        CLOSED,
        FAILED
    }

    /**
     * Posted on the default EventBus each time nextStep runs, before the result screen is drawn.
     */
    class ParticipateDoneEvent

    /**
     * Posted when the user chooses to enter again. It comes from either the no-consumption OK
     * button or the enter-again dialog's yes button.
     */
    class ParticipateAgainEvent

    private var mStatus = ApiStatus.RUNNING
    /**
     * Assigned in showLoadingDialog before the timer starts, so nextStep and the show methods
     * always find it initialized.
     */
    private lateinit var mDialog: MaterialDialog
    /**
     * Together with mEnterEntryNum, decides whether the multiple-entries title is used; it is used
     * only when this value is larger. Both start at 1, so that title stays unused until completed
     * supplies other values.
     */
    private var mParticipateEntryNum = 1
    private var mEnterEntryNum = 1
    private var mCountDownTimer: CountDownTimer? = null
    private var mGiftEntryNum = 0
    /**
     * Looked up once at construction. When it is null, no ad is shown or reloaded, and a COMPLETED
     * status never ends the wait early.
     */
    private val mInterstitialAdManager: InterstitialAdManager? = AdManager.getInterstitialAdManager(mActivity)
    /**
     * When true, the completed screen offers an immediate re-entry with no ad warning, instead of
     * the ad path.
     */
    private var mNoConsumption = false

    companion object {
        private const val BLOCK_TIME_WHEN_AD_IS_UNAVAILABLE = 5L
    }

    /**
     * Only records the outcome; the running timer acts on it at its next 100 ms tick. Must be
     * called after start, because start resets the status to RUNNING and would overwrite it.
     */
    fun completed(participateEntryNum: Int, entryNum: Int, giftEntryNum: Int, noConsumption: Boolean) {
        mStatus = ApiStatus.COMPLETED
        mParticipateEntryNum = participateEntryNum
        mEnterEntryNum = entryNum
        mGiftEntryNum = giftEntryNum
        mNoConsumption = noConsumption
    }

    /**
     * Makes the next tick stop the timer and show the closed screen.
     */
    fun closed() {
        mStatus = ApiStatus.CLOSED
    }

    /**
     * Makes the next tick stop the timer and show the reached-limit screen.
     */
    fun failed() {
        mStatus = ApiStatus.FAILED
    }

    /**
     * Entry point for one entry attempt. Call it before reporting the outcome; the gift entry
     * count set here may later be replaced by completed.
     */
    fun start(giftEntryNum: Int) {
        mStatus = ApiStatus.RUNNING
        mGiftEntryNum = giftEntryNum
        showLoadingDialog()
    }

    private fun showLoadingDialog() {
        val ad = MaterialDialog(mActivity)
                .customView(R.layout.fennetia_dialog_entry_completed, null, true)

        // Back presses and outside touches are both disabled, so the user stays on this dialog
        // until a result screen's button dismisses it.
        ad.setCancelable(false)
        ad.setCanceledOnTouchOutside(false)
        ad.show()

        mDialog = ad

        // Waits up to 5 seconds; moves on early once the entry failed or closed,
        // or once it completed and the interstitial ad is ready.
        mCountDownTimer = object : CountDownTimer(5000L, 100L) {
            override fun onTick(l: Long) {
                when (mStatus) {
                    ApiStatus.RUNNING -> {}
                    ApiStatus.FAILED -> {
                        // cancel stops further ticks, so neither a later tick nor onFinish runs
                        // nextStep a second time.
                        cancel()
                        nextStep()
                    }
                    ApiStatus.CLOSED -> {
                        cancel()
                        nextStep()
                    }
                    ApiStatus.COMPLETED -> {
                        val interstitialAdManager: InterstitialAdManager? = mInterstitialAdManager
                        // With no ad manager, a completed entry waits out the full 5 seconds and
                        // is shown through onFinish.
                        if (interstitialAdManager == null){}
                        else if (interstitialAdManager.isLoaded()) {
                            cancel()
                            nextStep()
                        }
                    }
                }
            }

            override fun onFinish() {
                // Reached after 5 seconds if no tick ended the wait. Example: no outcome was ever
                // reported, so mStatus is still RUNNING and showEntryCompleted runs with whatever
                // counts the fields hold.
                nextStep()
            }
        }.start()
    }

    private fun nextStep() {
        val event = ParticipateDoneEvent()
        // Posted before the screen is chosen, so subscribers hear that the wait ended for every
        // outcome, including a timeout.
        EventBus.getDefault().post(event)
        when (mStatus) {
            ApiStatus.RUNNING,
            ApiStatus.COMPLETED -> {
                showEntryCompleted()
            }
            ApiStatus.CLOSED -> {
                showEntryClosed()
            }
            ApiStatus.FAILED -> {
                showEntryFailed()
            }
        }
    }

    private fun showEntryCompleted() {
        // Returns quietly when the dialog has no custom view, which leaves the loading screen in
        // place.
        val view = mDialog.getCustomView() ?: return
        // Uses the picture the adapter stored for the previous gift. When it is null, the image
        // view keeps its layout default.
        val prevGiftMainPicture = GiftListAdapter.prevGiftMainPicture
        if (prevGiftMainPicture != null) {
            Picasso.get().load(prevGiftMainPicture)
                .fit()
                .centerCrop()
                .transform(CropSquareTransformation())
                .into(view.findViewById<ImageView>(R.id.uiGiftMainPicture))
        }

        val uiProgressBar = view.findViewById<ProgressBar>(R.id.uiProgressBar)
        // Swaps the loading spinner for the result container inside the same dialog, rather than
        // opening a new dialog.
        uiProgressBar.setVisibility(View.GONE)
        val uiEntryCompletedContainer = view.findViewById<RelativeLayout>(R.id.uiEntryCompletedContainer)
        uiEntryCompletedContainer.setVisibility(View.VISIBLE)

        // This branch ends in return, so no-consumption entries skip the title rules, the ad
        // warning and the interstitial path below.
        if (mNoConsumption) {

            val uiTitle = view.findViewById<TextView>(R.id.uiTitle)
            uiTitle.setText(mActivity.getString(R.string.fennetia_dialog_gift_participate_successfully_title))

            val uiText = view.findViewById<TextView>(R.id.uiText)
            // Formatting with Locale.ENGLISH keeps the inserted number in ASCII digits, whatever
            // the device locale.
            uiText.setText(
                Html.fromHtml(
                    String.format(
                        Locale.ENGLISH,
                        mActivity.getString(R.string.fennetia_dialog_gift_participate_successfully_with_no_consumption_text),
                        mGiftEntryNum
                    )
                )
            )

            val uiAdWarning = view.findViewById<TextView>(R.id.uiAdWarning)
            uiAdWarning.setVisibility(View.GONE)

            val uiOk = view.findViewById<Button>(R.id.uiOk)
            uiOk.setText(mActivity.getString(R.string.fennetia_dialog_enter_again_yes))

            view.findViewById<Button>(R.id.uiOk)
                .setOnClickListener(object : View.OnClickListener {
                    // Dismisses, then posts ParticipateAgainEvent. No interstitial is shown on
                    // this path.
                    override fun onClick(v: View) {
                        mDialog.dismiss()
                        val event = ParticipateAgainEvent()
                        EventBus.getDefault().post(event)
                    }
                })

            val uiCancel = view.findViewById<TextView>(R.id.uiCancel)
            uiCancel.setVisibility(View.VISIBLE)

            val uiCancel_ = view.findViewById<TextView>(R.id.uiCancel)
            uiCancel_.setText(mActivity.getString(R.string.fennetia_dialog_enter_again_no))

            view.findViewById<TextView>(R.id.uiCancel)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        mDialog.dismiss()
                    }
                })

            return

        }

        // Example: participateEntryNum 3 and entryNum 1 give a title showing 2. Equal or smaller
        // values fall through to the auto-participate check.
        if (mParticipateEntryNum > mEnterEntryNum) {
            val uiTitle = view.findViewById<TextView>(R.id.uiTitle)
            uiTitle.setText(
                mActivity.getString(
                    R.string.fennetia_dialog_gift_participate_successfully_with_multiple_entries_title,
                    mParticipateEntryNum - mEnterEntryNum
                )
            )
            view.findViewById<TextView>(R.id.uiTitle).setTextColor(Color.parseColor("#A62608"))
        } else if (GiftListFragment.isAutoParticipate) {
            // Clears the shared flag on first use, so only one completed screen shows the
            // auto-participate title each time the flag is set.
            GiftListFragment.isAutoParticipate = false
            val uiTitle = view.findViewById<TextView>(R.id.uiTitle)
            uiTitle.setText(
                String.format(
                    Locale.ENGLISH,
                    mActivity.getString(R.string.fennetia_dialog_gift_auto_participate_successfully_title),
                    GiftListAdapter.prevGiftEndTimeInHours
                )
            )
            view.findViewById<TextView>(R.id.uiTitle).setTextColor(Color.parseColor("#A62608"))
        } else {
            val uiTitle = view.findViewById<TextView>(R.id.uiTitle)
            uiTitle.setText(mActivity.getString(R.string.fennetia_dialog_gift_participate_successfully_title))
        }
        run {
            val uiText = view.findViewById<TextView>(R.id.uiText)
            uiText.setText(
                Html.fromHtml(
                    String.format(
                        Locale.ENGLISH,
                        mActivity.getString(R.string.fennetia_dialog_gift_participate_successfully_text),
                        mGiftEntryNum
                    )
                )
            )
        }
        run {
            val uiAdWarning = view.findViewById<TextView>(R.id.uiAdWarning)
            // The warning stays visible on this path because the OK button leads to the
            // interstitial ad.
            uiAdWarning.setVisibility(View.VISIBLE)
        }

        view.findViewById<Button>(R.id.uiOk)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Dismisses the result dialog and asks the ad manager to show an ad. It then
                    // builds the enter-again dialog on the main thread after a 100 ms delay.
                    mDialog.dismiss()
                    showInterstitialAd()
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(100)
                        val dialog = MaterialDialog(mActivity)
                            .customView(R.layout.fennetia_dialog_enter_again, null, true)
                        // Only outside touches are disabled here; setCancelable is not called,
                        // unlike for the loading dialog.
                        dialog.setCanceledOnTouchOutside(false)

                        val view = dialog.getCustomView()
                        val prevGiftMainPicture = GiftListAdapter.prevGiftMainPicture
                        if (prevGiftMainPicture != null) {
                            Picasso.get().load(prevGiftMainPicture)
                                .fit()
                                .centerCrop()
                                .transform(CropSquareTransformation())
                                .into(view.findViewById<ImageView>(R.id.uiAgainMainPicture))
                        }

                        view.findViewById<Button>(R.id.uiAgainYes)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // Posts the event before dismissing. Both buttons reload the
                                    // interstitial, so an ad can already be loaded when the next
                                    // entry's wait checks isLoaded.
                                    val event = ParticipateAgainEvent()
                                    EventBus.getDefault().post(event)
                                    dialog.dismiss()
                                    if (mInterstitialAdManager != null) {
                                        mInterstitialAdManager.load()
                                    }
                                }
                            })

                        view.findViewById<TextView>(R.id.uiAgainNo)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    dialog.dismiss()
                                    if (mInterstitialAdManager != null) {
                                        mInterstitialAdManager.load()
                                    }
                                }
                            })

                        // Highlights the remaining entries before the rewards at 7 and at 20 entries.
                        val enteredTimes = mActivity.getSharedPref().getInt("EnteredTimes")
                        // Example: enteredTimes 4 shows 7 - 4 = 3 remaining in the special-reward
                        // title.
                        if (enteredTimes in 0..6) {
                            run {
                                view.findViewById<RelativeLayout>(R.id.uiAgainTitleContainer)
                                    .setBackgroundColor(Color.parseColor("#EA5C06"))
                                val doublePromotionUiAgainMainPictureLayoutParams: LinearLayout.LayoutParams  = view.findViewById<ImageView>(R.id.uiAgainMainPicture).layoutParams as LinearLayout.LayoutParams
                                // Adds a 20 dp top margin, converted to pixels, to the picture
                                // below the colored title bar. The cast requires the picture's
                                // parent to be a LinearLayout.
                                doublePromotionUiAgainMainPictureLayoutParams.setMargins(0, Utils.convertDpToPixel(mActivity, 20f).toInt(), 0, 0)
                                view.findViewById<ImageView>(R.id.uiAgainMainPicture)
                                    .layoutParams = doublePromotionUiAgainMainPictureLayoutParams
                                view.findViewById<TextView>(R.id.uiAgainTitle).setTextColor(Color.WHITE)
                                val uiAgainTitle = view.findViewById<TextView>(R.id.uiAgainTitle)
                                uiAgainTitle.setText(
                                    Html.fromHtml(
                                        mActivity.getString(
                                            R.string.fennetia_dialog_enter_again_title_special_reward,
                                            7 - enteredTimes
                                        )
                                    )
                                )
                            }
                        } else if (enteredTimes in 7..19) {
                            run {
                                view.findViewById<RelativeLayout>(R.id.uiAgainTitleContainer)
                                    .setBackgroundColor(Color.parseColor("#E8945E"))
                                val doublePromotionUiAgainMainPictureLayoutParams: LinearLayout.LayoutParams  = view.findViewById<ImageView>(R.id.uiAgainMainPicture).layoutParams as LinearLayout.LayoutParams
                                doublePromotionUiAgainMainPictureLayoutParams.setMargins(0, Utils.convertDpToPixel(mActivity, 20f).toInt(), 0, 0)
                                view.findViewById<ImageView>(R.id.uiAgainMainPicture)
                                    .layoutParams = doublePromotionUiAgainMainPictureLayoutParams
                                view.findViewById<TextView>(R.id.uiAgainTitle).setTextColor(Color.WHITE)
                                val uiAgainTitle = view.findViewById<TextView>(R.id.uiAgainTitle)
                                uiAgainTitle.setText(
                                    Html.fromHtml(
                                        mActivity.getString(
                                            R.string.fennetia_dialog_enter_again_title_larger_special_reward,
                                            20 - enteredTimes
                                        )
                                    )
                                )
                            }
                        } else {
                            // Values of 20 and above, and any negative value, get the plain title
                            // with no colored bar or extra margin.
                            run {
                                val uiAgainTitle = view.findViewById<TextView>(R.id.uiAgainTitle)
                                uiAgainTitle.setText(Html.fromHtml(mActivity.getString(R.string.fennetia_dialog_enter_again_title)))
                            }
                        }

                        // Shown only after all listeners, colors and texts are set.
                        dialog.show()
                    }
                }
            })
    }

    /**
     * Reuses the loading dialog's view: hides the title, picture and spinner and shows the closed
     * message. OK only dismisses, with no ad and no enter-again step.
     */
    private fun showEntryClosed() {
        val view = mDialog.getCustomView() ?: return
        run {
            val uiTitle = view.findViewById<TextView>(R.id.uiTitle)
            uiTitle.setVisibility(View.GONE)
        }
        run {
            val uiText = view.findViewById<TextView>(R.id.uiText)
            uiText.setText(mActivity.getString(R.string.fennetia_dialog_gift_is_closed_message))
        }
        run {
            val uiGiftMainPicture = view.findViewById<ImageView>(R.id.uiGiftMainPicture)
            uiGiftMainPicture.setVisibility(View.GONE)
        }
        run {
            val uiProgressBar = view.findViewById<ProgressBar>(R.id.uiProgressBar)
            uiProgressBar.setVisibility(View.GONE)
        }
        val uiEntryCompletedContainer = view.findViewById<RelativeLayout>(R.id.uiEntryCompletedContainer)
        uiEntryCompletedContainer.setVisibility(View.VISIBLE)

        view.findViewById<Button>(R.id.uiOk)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mDialog.dismiss()
                }
            })
    }

    /**
     * Makes the same layout changes as showEntryClosed, but shows the reached-limit message.
     */
    private fun showEntryFailed() {
        val view = mDialog.getCustomView() ?: return
        run {
            val uiTitle = view.findViewById<TextView>(R.id.uiTitle)
            uiTitle.setVisibility(View.GONE)
        }
        run {
            val uiText = view.findViewById<TextView>(R.id.uiText)
            uiText.setText(mActivity.getString(R.string.fennetia_fragment_gift_reached_limit))
        }
        run {
            val uiGiftMainPicture = view.findViewById<ImageView>(R.id.uiGiftMainPicture)
            uiGiftMainPicture.setVisibility(View.GONE)
        }
        run {
            val uiProgressBar = view.findViewById<ProgressBar>(R.id.uiProgressBar)
            uiProgressBar.setVisibility(View.GONE)
        }
        val uiEntryCompletedContainer = view.findViewById<RelativeLayout>(R.id.uiEntryCompletedContainer)
        uiEntryCompletedContainer.setVisibility(View.VISIBLE)

        view.findViewById<Button>(R.id.uiOk)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mDialog.dismiss()
                }
            })
    }

    /**
     * Does nothing when no ad manager was found at construction. Otherwise, whether an ad actually
     * appears is left to InterstitialAdManager.show.
     */
    internal fun showInterstitialAd() {
        mInterstitialAdManager?.show()
    }
}
