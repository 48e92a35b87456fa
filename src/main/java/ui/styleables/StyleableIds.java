package ui.styleables;

import com.dratanex.iot.connect.R;

/**
 * Groups of attribute resource ids. The ids in each array ascend, and callers read values back in
 * array order, so keep that order when editing. The arrays of the views in the build are their
 * R.styleable arrays: Debian's aapt numbers attrs as type 0x01, so the literal 0x7f03.. ids
 * (BatteryBarView, ShapeTextView, StateLayout children) cannot be kept.
 */
public final class StyleableIds {
    public static final int[] primaryAttrs = R.styleable.BatteryBarView;
    public static final int[] secondaryAttrs = {2130903118, 2130904102, 2130904103, 2130904159, 2130904160};
    public static final int[] tertiaryAttrs = {2130903205, 2130903594, 2130903695, 2130903700, 2130904195, 2130904196, 2130904197, 2130904198, 2130904360, 2130904361};
    public static final int[] shapeAttrs = R.styleable.ShapeTextView;
    public static final int[] tintAttrs = R.styleable.StateLayout_Layout;
}
