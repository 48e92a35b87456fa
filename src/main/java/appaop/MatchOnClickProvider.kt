package appaop

import com.dratanex.iot.connect.aop.MatchOnClick
import com.flyjingfish.android_aop_annotation.base.MatchClassMethod

/** Builds the MatchOnClick cut that AopCutRegistry.classCutProviders names. */
class MatchOnClickProvider : () -> MatchClassMethod {
    override fun invoke(): MatchClassMethod = MatchOnClick()
}
