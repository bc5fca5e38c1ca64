/*
 * Picks which records GiftListView fetches and shows: wins or entries.
 */
package app.fennetia.sdk.giftlist

internal enum class GiftListType {
    WINS,
    ENTRIES;
}
