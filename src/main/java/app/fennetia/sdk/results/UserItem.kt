/*
 * Gson-mapped user data holding a nickname and the avatar_picture value.
 */
package app.fennetia.sdk.results

import com.google.gson.annotations.SerializedName

data class UserItem(
    var nickname: String?,
    @SerializedName("avatar_picture") var avatarPicture: String?
)
