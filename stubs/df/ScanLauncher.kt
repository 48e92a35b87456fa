// Stand-in for the QR-code scanner (df.ScanLauncher: the camera scan page of a feature module that
// is not in this tree; there is no camera here). A scan reads what a test put in [nextResult] and
// hands it to the callback at once; with nothing put there the scan is cancelled (no callback).
package df

import app.route.ScanRequest

object ScanLauncher {
    /** What the next scan reads (taken by that scan). */
    @Volatile var nextResult: String? = null

    fun start(request: ScanRequest, requestCode: Int, flags: Int, onResult: (String) -> Unit) {
        val content = nextResult ?: return
        nextResult = null
        onResult(content)
    }
}
