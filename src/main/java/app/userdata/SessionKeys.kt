package app.userdata

/** Keys of the signed-in session and the user's profile, kept in the app-wide store. */
data object TokenKey : StringConfigKey("token")

data object RefreshTokenKey : StringConfigKey("refreshToken")

data object UserIdKey : StringConfigKey("userId")

data object AccountKey : StringConfigKey("account")

data object RealAccountKey : StringConfigKey("realAccount")

data object BirthDateKey : StringConfigKey("birthDate")

data object RemarkKey : StringConfigKey("remark")

data object UserInfoJsonKey : StringConfigKey("userInfoJson")

/** Devices bound by this user, kept in the environment's store. */
data object BindDevListKey : StringConfigKey("bindDevList")

data object BindDevKey : StringConfigKey("bindDev")
