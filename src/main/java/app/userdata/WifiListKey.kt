package app.userdata

/** The remembered Wi-Fi networks (name and password), as a JSON list. */
object WifiListKey : StringConfigKey("wifi_list")
