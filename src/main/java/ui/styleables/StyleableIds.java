package ui.styleables;

import com.dratanex.iot.connect.R;

/**
 * Groups of attribute resource ids. The ids in each array ascend, and callers read values back in
 * array order, so keep that order when editing. The arrays of the views in the build are their
 * R.styleable arrays: Debian's aapt numbers attrs as type 0x01, so the literal 0x7f03.. ids
 * (BatteryBarView, ShapeTextView, StateLayout children, RotatingImageView, ShadowCircleButton)
 * cannot be kept.
 */
public final class StyleableIds {
    public static final int[] primaryAttrs = R.styleable.BatteryBarView;
    public static final int[] secondaryAttrs = R.styleable.RotatingImageView;
    public static final int[] tertiaryAttrs = R.styleable.ShadowCircleButton;
    public static final int[] shapeAttrs = R.styleable.ShapeTextView;
    public static final int[] tintAttrs = R.styleable.StateLayout_Layout;
}
