/*
 * Gson-mapped winner data: username, ip, nickname and the avatar_picture value.
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

data class WinnerItem(
    var username: String?,
    var ip: String?,
    var nickname: String?,
    @SerializedName("avatar_picture") var avatarPicture: String?
)
