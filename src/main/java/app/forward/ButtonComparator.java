/*
 * Orders objects in one of two modes chosen by kind. Kind 0 ranks MaterialButton children of the
 * group held in items. Every other kind walks an array of key functions held in items and returns
 * the first nonzero comparison.
 */
package app.forward;

import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.dratanex.iot.connect.ui.user.UiHelpers;

import java.util.Comparator;

import kotlin.jvm.functions.Function1;

public final class ButtonComparator implements Comparator {
    /**
     * Zero selects button ordering; every other value needs items to be a Function1 array.
     */
    public final int kind;
    public final Object items;

    public ButtonComparator(Object items, int kind) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (kind) {
            case 0:
                {
                    ViewGroup group = (com.google.android.material.button.a_2) items;
                    MaterialButton materialButton = (MaterialButton) o1;
                    MaterialButton materialButton2 = (MaterialButton) o2;
                    int groupConstant = com.google.android.material.button.a_2.k;
                    // Boolean false sorts before true, so buttons whose o is false come first.
                    // Ties fall to pressed state, then to position in the group.
                    int compareTo =
                            Boolean.valueOf(materialButton.o).compareTo(Boolean.valueOf(materialButton2.o));
                    if (compareTo == 0) {
                        compareTo =
                                Boolean.valueOf(materialButton.isPressed())
                                        .compareTo(Boolean.valueOf(materialButton2.isPressed()));
                        if (compareTo == 0) {
                            // The last tiebreak keeps equal buttons in layout order; a button not
                            // in the group gets index -1 and sorts first.
                            return Integer.compare(group.indexOfChild(materialButton), group.indexOfChild(materialButton2));
                        }
                    }
                    return compareTo;
                }
            default:
                {
                    // Keys are tried in array order, so earlier functions dominate; an empty array
                    // makes every pair compare equal.
                    for (Function1 it : ((Function1[]) items)) {
                        int compareNullable =
                                UiHelpers.compareNullable(
                                        (Comparable) it.invoke(o1), (Comparable) it.invoke(o2));
                        if (compareNullable != 0) {
                            return compareNullable;
                        }
                    }
                    return 0;
                }
        }
    }
}
