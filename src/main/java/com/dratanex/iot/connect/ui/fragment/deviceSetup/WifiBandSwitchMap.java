/*
 * Maps each WifiBandType ordinal to a switch case number: dual band to 1, 2.4 GHz only to 2,
 * unknown to 3. Any other constant keeps 0, and a constant missing at run time is skipped by its
 * catch.
 */
package com.dratanex.iot.connect.ui.fragment.deviceSetup;

import com.dratanex.iot.connect.domain.WifiBandType;

/**
 * {@link WifiBandType} 到 switch 分支序号的映射
 */
public final class WifiBandSwitchMap {
    public static final int[] CASE_BY_ORDINAL;

    static {
        int[] cases = new int[WifiBandType.values().length];
        try {
            cases[WifiBandType.DUAL_2_4_AND_5_GHZ.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            cases[WifiBandType.SINGLE_2_4_GHZ.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            cases[WifiBandType.UNKNOWN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CASE_BY_ORDINAL = cases;
    }
}
