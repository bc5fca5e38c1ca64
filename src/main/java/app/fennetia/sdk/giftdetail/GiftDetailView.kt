/*
 * Builds a detail screen for one gift id as a RelativeLayout. Construction inflates the layout,
 * wires the disclaimer and rules buttons by country, then asks GiftDetailControl.getResult for the
 * detail. Its callback fills the name, picture, product link, description and restriction, then
 * passes the same GiftDetailResult to setupWinnersView and setupLatestEntries. For an opened gift
 * won by the current user, a delivery dialog hosts a DeliveryView and submits the form through
 * DeliveryControl.update. Views are looked up by id on every use, so each step depends on the
 * inflated layout being present.
 */
package app.fennetia.sdk.giftdetail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.fennetia.sdk.FenneTiaSdk
import app.fennetia.sdk.R
import app.fennetia.sdk.Utils
import app.fennetia.sdk.WebViewDialog
import app.fennetia.sdk.delivery.DeliveryControl
import app.fennetia.sdk.delivery.DeliveryView
import app.fennetia.sdk.giftlist.GiftListFragment
import app.fennetia.sdk.logException
import app.fennetia.sdk.results.DeliveryGetResult
import app.fennetia.sdk.results.GiftDetailResult

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.squareup.picasso.Picasso

/**
 * The only constructor takes an Activity and a gift id, so this view can only be created in code,
 * not from XML; the lint check for that is suppressed.
 */
@SuppressLint("ViewConstructor")
class GiftDetailView(private val mActivity: Activity, giftId: Int) : RelativeLayout(mActivity) {

    /**
     * Kept so getGiftDetail can request the detail after construction.
     */
    private val mGiftId = giftId

    init {
        inflate(mActivity, R.layout.fennetia_fragment_gift_detail, this)
        // For "tw" and "jp" the disclaimer button and its divider are hidden; every other country
        // gets a listener that opens the disclaimer page.
        if (FenneTiaSdk.getCountry(mActivity) == "tw" || FenneTiaSdk.getCountry(mActivity) == "jp") {
            findViewById<View>(R.id.uiDisclaimerButton).visibility = View.GONE
            findViewById<View>(R.id.uiVerticalLine).visibility = View.GONE
        } else {
            findViewById<View>(R.id.uiDisclaimerButton).setOnClickListener {
                WebViewDialog.show(mActivity,
                    "https://us-docs.example/in-app-docs/giveaway-disclaimer.html")
            }
        }

        findViewById<View>(R.id.uiRulesButton).setOnClickListener {
            // The country is read again on each click, not captured at construction.
            val country = FenneTiaSdk.getCountry(mActivity)
            // "test" shares the "tw" page; any country outside these four makes the click throw
            // IllegalStateException from the listener.
            val url = when (country) {
                "tw", "test" -> "https://tw-docs.example/in-app-docs/giveaway-rules.html"
                "jp" -> "https://jp-docs.example/in-app-docs/giveaway-rules.html"
                "us" -> "https://us-docs.example/in-app-docs/giveaway-rules.html"
                else -> throw IllegalStateException("Unknown country: $country")
            }
            WebViewDialog.show(mActivity, url)
        }
        // Runs last, after inflate, so the callback's findViewById calls find the inflated views.
        getGiftDetail()
    }

    private fun getGiftDetail() {
        // The gift inside the result may be null; the name and picture then receive null.
        GiftDetailControl.getResult(mActivity, mGiftId) { result ->
            val gift = result.gift
            findViewById<TextView>(R.id.uiGiftName).text = gift?.name
            Picasso.get().load(gift?.mainPicture).fit().centerCrop().into(findViewById<ImageView>(R.id.uiGiftMainPicture))

            findViewById<View>(R.id.uiProductInformation).setOnClickListener {
                // With no page link the click does nothing; otherwise the link is opened with an
                // ACTION_VIEW intent.
                val pageLink = gift?.pageLink ?: return@setOnClickListener
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(pageLink)
                mActivity.startActivity(intent)
            }

            // The whole section is hidden only when both texts are null; otherwise each part is
            // hidden on its own. For example, a description with no restriction shows the
            // description and hides only the restriction title and body.
            if (result.description == null && result.restriction == null) {
                findViewById<View>(R.id.uiDescriptionAndRestrictionContainer).visibility = View.GONE
            } else {
                // The let block returns Unit when the text exists, so the also block runs only
                // when the text is null.
                result.description?.let {
                    findViewById<TextView>(R.id.uiDescriptionBody).text = result.description
                } ?: also {
                    findViewById<View>(R.id.uiDescriptionTitle).visibility = View.GONE
                    findViewById<View>(R.id.uiDescriptionBody).visibility = View.GONE
                }

                result.restriction?.let {
                    findViewById<TextView>(R.id.uiRestrictionBody).text = result.restriction
                } ?: also {
                    findViewById<View>(R.id.uiRestrictionTitle).visibility = View.GONE
                    findViewById<View>(R.id.uiRestrictionBody).visibility = View.GONE
                }
            }

            // Both helpers read the same result: winners first, then the latest entries.
            setupWinnersView(result)
            setupLatestEntries(result)
        }
    }

    private fun setupWinnersView(result: GiftDetailResult) {
        // A null gift makes the left side null, so the else branch hides both the winners info and
        // the delivery button.
        if (result.gift?.status == GiftListFragment.GiftStatus.OPENED.value) {
            // Clearing first stops rows from a previous call from piling up.
            findViewById<LinearLayout>(R.id.uiWinnersContainer).removeAllViews()
            result.winners?.forEachIndexed { index, item ->
                val view = LayoutInflater.from(mActivity).inflate(
                    R.layout.fennetia_listitem_gift_detail_data, findViewById<LinearLayout>(R.id.uiWinnersContainer), false)
                // Even indexes 0, 2, 4 are the first, third and fifth rows, which get the
                // background colour whose name ends in "odd".
                if (index % 2 == 0) {
                    view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.fennetia_listitem_gift_hunthistory_odd_background))
                }
                view.findViewById<TextView>(R.id.uiNickname).text = item?.nickname
                // Winners share the entry row layout but have no date, so the date field is
                // hidden.
                view.findViewById<TextView>(R.id.uiDate).visibility = View.GONE

                findViewById<LinearLayout>(R.id.uiWinnersContainer).addView(view)
            }
            findViewById<View>(R.id.uiWinnersInfoContainer).visibility = View.VISIBLE

            if (result.gift!!.isLuckyUser) {
                findViewById<View>(R.id.uiDeliveryButton).setOnClickListener {
                    val mDialog = MaterialDialog(mActivity)
                        .apply {
                            // The positive button no longer closes the dialog by itself. Each
                            // branch below dismisses explicitly, so an incomplete form keeps the
                            // dialog open.
                            noAutoDismiss()
                            // Hosts a DeliveryView for this gift as the dialog body; the true flag
                            // makes the body scrollable.
                            customView(null,
                                DeliveryView(
                                    mActivity,
                                    result.gift!!.id
                                ),
                                true)
                            positiveButton(null,
                                null,
                                {
                                    val customView = getCustomView()
                                    if (customView != null) {
                                        val statusText =
                                            customView.findViewById<TextView>(R.id.uiStatus).text
                                        val emailAddress =
                                            customView.findViewById<EditText>(R.id.uiEmailAddress).text.toString()
                                        val fullName =
                                            customView.findViewById<EditText>(R.id.uiFullName).text.toString()
                                        val address =
                                            customView.findViewById<EditText>(R.id.uiAddress).text.toString()
                                        val postalCode =
                                            customView.findViewById<EditText>(R.id.uiPostalCode).text.toString()
                                        val phoneNumber =
                                            customView.findViewById<EditText>(R.id.uiPhoneNumber).text.toString()
                                        // A status text equal to the CONFIRMED value closes the
                                        // dialog without sending anything.
                                        if (statusText == DeliveryGetResult.DeliveryStatus.CONFIRMED.value.toString()) {
                                            this.dismiss()
                                        } else if (emailAddress.isNotBlank() && fullName.isNotBlank() && address.isNotBlank()
                                            && postalCode.isNotBlank() && phoneNumber.isNotBlank()) {
                                            // All five fields must be non-blank before sending;
                                            // the unused fields go as empty strings.
                                            DeliveryControl.update(mActivity,
                                                result.gift!!.id,
                                                emailAddress,
                                                fullName,
                                                address,
                                                "", "", "",
                                                postalCode,
                                                phoneNumber,
                                                "",
                                                null,
                                                null) {
                                                // The dialog closes only once the update callback
                                                // fires.
                                                this.dismiss()
                                            }
                                        } else {
                                            // Shows a notice inside the dialog, which stays open
                                            // because auto-dismiss is off.
                                            message(R.string.fennetia_dialog_delivery_incomplete_info)
                                        }
                                    } else {
                                        // Without the custom view nothing is sent, and the dialog
                                        // stays open.
                                        this.logException(Exception("CustomView is null"))
                                    }
                                })
                            // An explicit dismiss is needed because auto-dismiss is off.
                            negativeButton { dismiss() }
                        }
                    mDialog.show()
                }
                // The delivery button appears only for the lucky user of an opened gift.
                findViewById<View>(R.id.uiDeliveryButtonContainer).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.uiDeliveryButtonContainer).visibility = View.GONE
            }
        } else {
            findViewById<View>(R.id.uiWinnersInfoContainer).visibility = View.GONE
            findViewById<View>(R.id.uiDeliveryButtonContainer).visibility = View.GONE
        }
    }

    private fun setupLatestEntries(result: GiftDetailResult) {
        // Cleared before adding rows; a null entries list leaves the container empty.
        findViewById<LinearLayout>(R.id.uiLatestEntriesContainer).removeAllViews()
        result.entries?.forEachIndexed { index, item ->
            val view = LayoutInflater.from(mActivity).inflate(
                R.layout.fennetia_listitem_gift_detail_data, findViewById<LinearLayout>(R.id.uiLatestEntriesContainer), false)
            // Uses the same zebra pattern as the winners list: even indexes are shaded.
            if (index % 2 == 0) {
                view.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.fennetia_listitem_gift_hunthistory_odd_background))
            }
            view.findViewById<TextView>(R.id.uiNickname).text = item.user?.nickname
            // A null time is passed to Utils.convertTime as an empty string.
            view.findViewById<TextView>(R.id.uiDate).text = Utils.convertTime(item.time ?: "")

            findViewById<LinearLayout>(R.id.uiLatestEntriesContainer).addView(view)
        }
    }
}
