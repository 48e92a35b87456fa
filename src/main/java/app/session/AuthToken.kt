package app.session

import user.UserInfo2

/** A signed-in session: its access token and, for a user (not a tourist), the user's info. */
interface AuthToken {
    val token: String?
    val userInfo: UserInfo2?
}
