/*
 * Interface returning group infos under an optional, nullable parent index, plus an enabled flag.
 */
package app.slots;

import java.util.List;

public interface SlotTableInspector {
    List<androidx.compose.runtime.tooling.d_2> getGroupInfos(Integer parentGroupIndex);

    boolean isEnabled();
}
