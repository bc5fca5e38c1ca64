/*
 * Central list of network settings: a timeout constant, a server base URL assigned at runtime, the
 * expected success result string, and relative endpoint paths for winners, gifts, delivery
 * addresses, accounts, entries and ads.
 */
package app.fennetia.sdk

object Api {

    const val TIMEOUT = 25L

    /**
     * Being lateinit, reading this before it is assigned throws
     * UninitializedPropertyAccessException, so set it before any request is built.
     */
    lateinit var SERVER_URL: String

    const val RESULT_SUCCESS = "SUCCESS"

    const val WINNER_GET_COMMENTS = "winner/get_comments"

    // 可抽獎的禮物
    const val GIFT_GET_LIST = "deadline_gift/get_list"

    // 禮物資訊
    const val GIFT_GET_INFO = "deadline_gift/get_info"

    const val GIFT_PARTICIPATE = "deadline_gift/participate_v2"

    const val GIFT_GET_LUCKY_HISTORIES = "deadline_gift/get_lucky_histories"

    const val GIFT_GET_ENTRY_RECORDS = "deadline_gift/get_entry_records"

    // 地址資料
    const val GIFT_GET_DELIVERY = "deadline_gift/get_shipping_address"
    const val GIFT_UPDATE_DELIVERY = "deadline_gift/update_shipping_address"

    // 註冊
    const val ACCOUNT_REGISTER = "user/register_v4"

    // 登入
    const val ACCOUNT_LOGIN = "user/login_v4"

    // 資料設定
    const val ACCOUNT_SET_PROFILE = "user/set_basic_information"

    const val EARN_ENTRY = "tv_gift/earn_entry"

    const val AD_INTERSTITIAL_LOG = "rewarded_video/back_interstitial_log"
}
