package cutentry;

import com.flyjingfish.android_aop_annotation.base.BasePointCut;
import com.flyjingfish.android_aop_annotation.base.MatchClassMethod;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The cuts resolved for one joined method: each annotation with the cut its provider built, then
 * the match-class cut (if any) that runs last. Built once and kept in the method's
 * CutProviderHolder, so a cut's state (a click window) lasts across calls.
 */
public final class CutEntry {
    public final Method method;
    public final List<Annotation> annotations;
    public final List<BasePointCut<Annotation>> cuts;
    public final MatchClassMethod matchCut;

    public CutEntry(Method method, List<Annotation> annotations, List<BasePointCut<Annotation>> cuts, MatchClassMethod matchCut) {
        this.method = method;
        this.annotations = annotations;
        this.cuts = cuts;
        this.matchCut = matchCut;
    }
}
