/*
 * Value key for a predictive back handler: two instances are equal exactly when both owner and
 * composite key are equal.
 */
package androidx.activity.compose

import eventinfo.EventInfo

class PredictiveBackHandlerInfo(
    @JvmField val owner: Any,
    @JvmField val compositeKey: Long
) : EventInfo() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PredictiveBackHandlerInfo) return false
        return owner == other.owner && compositeKey == other.compositeKey
    }

    /**
     * Combines both fields with the usual 31 multiplier, so equal instances always hash alike.
     */
    override fun hashCode(): Int = owner.hashCode() * 31 + compositeKey.hashCode()

    override fun toString(): String {
        return "PredictiveBackHandlerInfo(owner=$owner, compositeKey=$compositeKey)"
    }
}
