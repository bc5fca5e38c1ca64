package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

/**
 * deliveryItem is null when the server has no address for the gift yet.
 */
data class DeliveryGetResult(
    val status: String,
    @SerializedName("shipping_address")
    val deliveryItem: DeliveryItem?
) {
    data class DeliveryItem(
        val status: Int,
        val reply: String?,
        @SerializedName("full_name")
        val fullName: String?,
        val phone: String?,
        val mail: String?,
        val zip: String?,
        @SerializedName("street_address")
        val streetAddress: String?
    )

    /**
     * A named value of DeliveryItem.status. Other numbers have no constant here.
     */
    enum class DeliveryStatus(val value: Int) {
        CONFIRMED(2)
    }
}
