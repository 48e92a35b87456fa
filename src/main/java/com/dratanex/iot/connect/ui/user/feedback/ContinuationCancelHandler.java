/*
 * Function1 that detaches a specific continuation from a FeedbackImageRequestCoordinator once it
 * is invoked. Its argument is ignored.
 */
package com.dratanex.iot.connect.ui.user.feedback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuation;

public final class ContinuationCancelHandler implements Function1 {
    public final FeedbackImageRequestCoordinator coordinator;
    public final CancellableContinuation continuation;

    public ContinuationCancelHandler(FeedbackImageRequestCoordinator feedbackRequestHolder, CancellableContinuation continuation) {
        this.coordinator = feedbackRequestHolder;
        this.continuation = continuation;
    }

    @Override
    public final Object invoke(Object obj) {
        // Clear the pending continuation only if it is still the one this handler belongs to.
        if (this.coordinator.pendingContinuation == this.continuation) {
            // The identity check prevents wiping a newer continuation that the coordinator stored
            // after this one.
            this.coordinator.pendingContinuation = null;
        }
        return Unit.INSTANCE;
    }
}
