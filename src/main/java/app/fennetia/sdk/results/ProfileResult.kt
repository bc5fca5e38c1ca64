/*
 * Carries a status plus nullable nickname, avatar and "avatar_picture" strings.
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

data class ProfileResult (
    val status: String,
    val nickname: String?,
    val avatar: String?,
    @SerializedName("avatar_picture")
    val avatarPicture: String?
)
