package com.dratanex.iot.connect.ui.user.feedback

import android.net.Uri
import androidx.fragment.app.FragmentManager
import com.dratanex.commonui.dialog.ImageSelectDialog
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.ui.user.FeedbackWebViewActivity
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * One picture request of the feedback page at a time: [pickImage] offers camera or album and waits
 * until the activity's picker hands a picture to [onImagePicked] (null: none was picked).
 */
class FeedbackImageRequestCoordinator(private val activity: FeedbackWebViewActivity) {
    /** The request waiting for its picture; a late answer for an older request never clears a newer one. */
    @JvmField
    var pendingContinuation: CancellableContinuation<Uri?>? = null

    val helper get() = activity.imagePickerHelper

    suspend fun pickImage(fragmentManager: FragmentManager): Uri? = suspendCancellableCoroutine { cont ->
        pendingContinuation?.resume(null)
        pendingContinuation = cont
        cont.invokeOnCancellation { ContinuationCancelHandler(this, cont).invoke(it) }
        helper.cancelCallback = { onImagePicked(null) }
        ImageSelectDialog(
            activity.getString(R.string.str100000000000258),
            activity.getString(R.string.str100000000000005),
            activity.getString(R.string.str100000000000036),
        ).apply {
            firstOptionAction = { helper.pickFromCamera() }
            secondOptionAction = { helper.pickFromGallery() }
        }.show(fragmentManager, "ImageSelectDialog")
    }

    fun onImagePicked(uri: Uri?) {
        val cont = pendingContinuation ?: return
        pendingContinuation = null
        cont.resume(uri)
    }

    /** The page goes away: a request still waiting gets no picture. */
    fun release() = onImagePicked(null)
}
