package app.route

/** What a QR scan is asked to read; the factory test asks for the scanner's default. */
sealed class ScanRequest {
    object Default : ScanRequest()
}
