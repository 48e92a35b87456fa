package user

/** The profile fields an update sends; only the avatar's file key (pic) is sent today. */
data class ProfileUpdateRequest(val pic: String? = null)
