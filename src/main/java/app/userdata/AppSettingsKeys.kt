package app.userdata

/** Settings keys that AppSettings stores and no other key file names. */
object UpgradeDialogShowKey : BooleanConfigKey("upgrade_dialog_show")

object VisitorAgreementRequiredKey : BooleanConfigKey("visitor_agreement_required")

object UpdateFileUrlKey : StringConfigKey("update_file_url")

object VisitorModeKey : BooleanConfigKey("visitor_mode")
