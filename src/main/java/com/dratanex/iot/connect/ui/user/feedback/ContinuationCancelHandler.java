package com.dratanex.iot.connect.ui.user.feedback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CancellableContinuation;

/**
 * Callback with an ignored argument. The identity check means a late call for an old request never
 * clears a newer pending continuation.
 */
public final class ContinuationCancelHandler implements Function1 {
    public final FeedbackImageRequestCoordinator arg$1;
    public final CancellableContinuation arg$0;

    public ContinuationCancelHandler(FeedbackImageRequestCoordinator feedbackRequestHolder, CancellableContinuation continuation) {
        this.arg$1 = feedbackRequestHolder;
        this.arg$0 = continuation;
    }

    @Override
    public final Object invoke(Object obj) {
        // Clear the pending continuation only if it is still the one this handler belongs to.
        if (this.arg$1.pendingContinuation == this.arg$0) {
            this.arg$1.pendingContinuation = null;
        }
        return Unit.INSTANCE;
    }
}
