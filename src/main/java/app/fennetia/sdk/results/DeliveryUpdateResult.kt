/*
 * Holds only a status string from a delivery update call.
 */
package app.fennetia.sdk.results

class DeliveryUpdateResult {
    lateinit var status: String
}
