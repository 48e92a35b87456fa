package com.dratanex.care.domain.repo

/** The activation step of a setup: whether the device is activated and may be set up. */
interface ActivationRepository : DisposableRepository {
    fun checkActive(): Result<Unit>
}
