/*
 * Describes one gift: its id, status code, deadline timestamp, time strings, counters, picture,
 * name, link and lucky users, with SerializedName mapping the snake_case JSON keys onto these
 * fields.
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

/**
 * The zero defaults on visibility, entryCount, rewardNumber and round apply only when the object
 * is built from Kotlin code and that argument is left out.
 */
data class GiftItem (
    val status: Int,
    val id: Int,
    @SerializedName("deadline_timestamp")
    val deadlineTimestamp: Long,
    @SerializedName("is_lucky_user")
    val isLuckyUser: Boolean,
    @SerializedName("start_time")
    val startTime: String?,
    @SerializedName("opened_time")
    val openedTime: String?,
    @SerializedName("end_time")
    val endTime: String?,
    val visibility: Int = 0,
    @SerializedName("entry_count")
    val entryCount: Int = 0,
    @SerializedName("main_picture")
    val mainPicture: String?,
    @SerializedName("reward_number")
    val rewardNumber: Int = 0,
    val name: String?,
    @SerializedName("page_link")
    val pageLink: String?,
    val round: Int = 0,
    @SerializedName("lucky_users")
    val luckyUsers: List<*>?
)
