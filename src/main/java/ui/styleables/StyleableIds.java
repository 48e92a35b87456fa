package ui.styleables;

/**
 * Groups of attribute resource ids. The ids in each array ascend, and callers read values back in
 * array order, so keep that order when editing.
 */
public final class StyleableIds {
    public static final int[] primaryAttrs = {2130903159, 2130903160, 2130903904};
    public static final int[] secondaryAttrs = {2130903118, 2130904102, 2130904103, 2130904159, 2130904160};
    public static final int[] tertiaryAttrs = {2130903205, 2130903594, 2130903695, 2130903700, 2130904195, 2130904196, 2130904197, 2130904198, 2130904360, 2130904361};
    public static final int[] shapeAttrs = {2130904363, 2130904364, 2130904365, 2130904366, 2130904367, 2130904368, 2130904369, 2130904370, 2130904371, 2130904372, 2130904373, 2130904374, 2130904375, 2130904376};
    public static final int[] tintAttrs = {2130903851};
}
