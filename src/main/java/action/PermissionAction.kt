package action

/** The user's answer in the permission dialog (PermissionRationaleDialog), per stage. */
enum class PermissionAction {
    /** The rationale was accepted: the system request may follow. */
    RationaleConfirmed,

    /** The denied-permission dialog's settings button was chosen. */
    SettingsConfirmed,

    /** The dialog was declined, in either stage. */
    Cancelled,
}
