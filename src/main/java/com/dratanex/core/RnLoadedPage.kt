package com.dratanex.core

import android.os.Bundle

/** Source of a module's default initial props, registered in [DratanexRnSdk.initialPropsRegistry]. */
fun interface RnLoadedPage {
    fun initialProps(): Bundle
}
