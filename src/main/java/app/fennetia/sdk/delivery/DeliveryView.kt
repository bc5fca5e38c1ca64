/*
 * Shows a gift's shipping-address form inflated from a layout and, when given a gift id, fills
 * that form from the server. The two-argument constructor first runs the one-argument constructor
 * to inflate the views, then calls DeliveryControl.getResult. That call's processResult callback
 * runs later on the main thread and writes the status, the reply and five address fields into the
 * inflated widgets.
 */
package app.fennetia.sdk.delivery

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.fennetia.sdk.R
import app.fennetia.sdk.logException
import app.fennetia.sdk.results.DeliveryGetResult

@Suppress("LongMethod", "UNUSED")
class DeliveryView : LinearLayout {

    constructor(ctx: Context) : super(ctx) {
        // Inflates the layout directly into this view
        View.inflate(ctx, R.layout.fennetia_fragment_delivery, this)
    }

    /**
     * Inflation must finish before the fetch starts, because the callback looks up its views by id
     * in this layout.
     */
    constructor(ctx: Context, giftId: Int) : this(ctx) {
        DeliveryControl.getResult(
            ctx,
            giftId,
            processResult = { it ->
                val deliveryItem = it.deliveryItem
                if (deliveryItem != null) {
                    findViewById<TextView>(R.id.uiStatus).text = deliveryItem.status.toString()
                    // A null or blank reply hides the response view instead of leaving an empty
                    // line; otherwise the text is set and the view is made visible.
                    if (deliveryItem.reply.isNullOrBlank()) {
                        findViewById<TextView>(R.id.uiResponse).visibility = GONE
                    } else {
                        findViewById<TextView>(R.id.uiResponse).text = deliveryItem.reply
                        findViewById<TextView>(R.id.uiResponse).visibility = VISIBLE
                    }
                    // setText replaces anything the user typed before the response arrived.
                    findViewById<EditText>(R.id.uiFullName).setText(deliveryItem.fullName)
                    findViewById<EditText>(R.id.uiPhoneNumber).setText(deliveryItem.phone)
                    findViewById<EditText>(R.id.uiEmailAddress).setText(deliveryItem.mail)
                    findViewById<EditText>(R.id.uiPostalCode).setText(deliveryItem.zip)
                    findViewById<EditText>(R.id.uiAddress).setText(deliveryItem.streetAddress)

                    // A confirmed delivery disables all five fields. Any other status leaves them
                    // as they were inflated.
                    if (deliveryItem.status == DeliveryGetResult.DeliveryStatus.CONFIRMED.value) {
                        findViewById<EditText>(R.id.uiFullName).isEnabled = false
                        findViewById<EditText>(R.id.uiPhoneNumber).isEnabled = false
                        findViewById<EditText>(R.id.uiEmailAddress).isEnabled = false
                        findViewById<EditText>(R.id.uiPostalCode).isEnabled = false
                        findViewById<EditText>(R.id.uiAddress).isEnabled = false
                    }
                } else {
                    // A response without a delivery item leaves the form untouched and is only
                    // logged.
                    logException(Exception("DeliveryItem is null"))
                }
            }
        )
    }
}
