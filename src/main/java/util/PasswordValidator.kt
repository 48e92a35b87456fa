package util

/** The password rule of the password screens: 6 to 20 characters, no spaces. */
object PasswordValidator {
    fun isValidPassword(password: String): Boolean =
        password.length in 6..20 && password.none { it.isWhitespace() }
}
