/*
 * A Function1 predicate that is true when the stored start time exceeds the given Long by more
 * than the activity's clickWindowMillis.
 */
package com.dratanex.iot.connect.ui.user;

import kotlin.jvm.functions.Function1;

public final class PersonalCenterTimeoutPredicate implements Function1 {

    public final PersonalCenterActivityNew activity;

    public final long startTime;

    public PersonalCenterTimeoutPredicate(long j, PersonalCenterActivityNew personalCenterActivityNew) {
        this.startTime = j;
        this.activity = personalCenterActivityNew;
    }

    @Override
    public final Object invoke(Object object) {
        long l = (Long) object;
        // With startTime 5000, input 3000 and a window of 1000, 2000 > 1000 yields true.
        return this.startTime - l > this.activity.clickWindowMillis;
    }
}
