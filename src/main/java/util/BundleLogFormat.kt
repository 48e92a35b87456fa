package util

import android.os.Bundle

/** One-line text of [bundle] for logs: `{key=value, nested={...}}`, keys in order. */
fun describeBundleForLog(bundle: Bundle): String =
    bundle.keySet().sorted().joinToString(prefix = "{", postfix = "}") { key ->
        @Suppress("DEPRECATION")
        when (val value = bundle.get(key)) {
            is Bundle -> "$key=${describeBundleForLog(value)}"
            else -> "$key=$value"
        }
    }
