package upload

/** A file stored by the upload service: its object key, the address it is served at, its ETag. */
data class UploadResult(
    val fileKey: String,
    val fileAccessAddress: String,
    val etag: String,
)
