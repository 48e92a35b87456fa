package pointcut;

import com.flyjingfish.android_aop_annotation.base.BasePointCut;

/**
 * Builds the cut that handles one annotation; AopCutRegistry keeps one provider per annotation
 * name.
 */
public interface CutProvider {
    BasePointCut<?> create();
}
