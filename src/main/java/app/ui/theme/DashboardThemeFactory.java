/*
 * Builds the fixed theme objects for the device detail screen from one boolean: true selects the
 * standard key and false the collaboration key. createTheme assembles the showcase, dashboard and
 * motion parts. createToastAnimations repeats the same flag-to-key step, so the two agree when
 * given the same flag. createDashboardTheme and createDefaultLayerStyles are shared helpers: the
 * temperature and warning maps and the base layer sizes are the same for both keys, and only the
 * icons, colors and alphas passed in differ.
 */
package app.ui.theme;

import com.dratanex.iot.connect.R;
import com.dratanex.iot.connect.ui.dev.theme.PB610TemperatureLevel;
import com.dratanex.iot.connect.ui.dev.theme.PB610ThemeKey;
import com.dratanex.iot.connect.ui.dev.theme.PB610WarningLevel;
import com.dratanex.iot.connect.viewModel.PB610DeviceDetailViewModel;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class DashboardThemeFactory {
    /**
     * Each call builds the whole object tree anew. Nothing is cached or shared between calls.
     */
    public static DetailTheme createTheme(boolean isStandard) {
        PB610ThemeKey key = isStandard ? PB610ThemeKey.STANDARD : PB610ThemeKey.COLLABORATION;

        // Collaboration uses white text and action colors over its own background mipmaps and sets
        // the boolean showcase argument to true. All three connection states keep white for both
        // colors and differ only in their icon.
        if (key == PB610ThemeKey.COLLABORATION) {
            // The screen layer copies width 61.4, height 33.0 and corner 5.5 from fresh
            // createDefaultLayerStyles results but lowers alpha to 0.2. The background layer keeps
            // the default alpha of 1.0. The connecting indicator is the waiting Lottie file.
            return new DetailTheme(
                key,
                new PB610ShowcaseTheme(
                    R.color.white,
                    R.color.white,
                    R.color.pb610_detail_page_bg,
                    R.color.pb610_detail_top_bar_scrolled_collaboration,
                    true,
                    R.mipmap.pb610_detail_empty_bg,
                    R.mipmap.pb610_detail_bg_dratanex,
                    MapsKt.mapOf(
                        new Pair(
                            PB610DeviceDetailViewModel.ConnectionState.CONNECTED,
                            new ConnectActionStyle(
                                R.color.white,
                                R.color.white,
                                R.mipmap.pb610_bluetooth_icon
                            )
                        ),
                        new Pair(
                            PB610DeviceDetailViewModel.ConnectionState.CONNECTING,
                            new ConnectActionStyle(
                                R.color.white,
                                R.color.white,
                                R.mipmap.pb610_icon_ing
                            )
                        ),
                        new Pair(
                            PB610DeviceDetailViewModel.ConnectionState.DISCONNECTED,
                            new ConnectActionStyle(
                                R.color.white,
                                R.color.white,
                                R.mipmap.pb610_bluetooth_icon_un
                            )
                        )
                    ),
                    R.mipmap.pb610_product_input,
                    createDefaultLayerStyles(),
                    new ProductScreenStyle(
                        createDefaultLayerStyles().background,
                        new ProductScreenLayerStyle(
                            createDefaultLayerStyles().screen.widthDp,
                            createDefaultLayerStyles().screen.heightDp,
                            createDefaultLayerStyles().screen.cornerRadiusDp,
                            0.2f
                        )
                    )
                ),
                createDashboardTheme(
                    new PortAssets(
                        R.mipmap.pb610_port_line,
                        R.mipmap.pb610_port_c,
                        R.mipmap.pb610_port_a,
                        R.mipmap.pb610_in,
                        R.mipmap.pb610_out
                    ),
                    new CommonSettingAssets(
                        R.mipmap.pb610_incharge_mode,
                        R.mipmap.pb610_screen_set,
                        R.mipmap.pb610_bt_info
                    )
                ),
                new DetailMotionTheme(
                    new LoadingIndicator.Lottie("waiting.json"),
                    new LoadingIndicator.Lottie("battery_wave.json")
                )
            );
        } else if (key == PB610ThemeKey.STANDARD) {
            // Standard keeps the collaboration structure with these changes: color_333333 text, a
            // transparent page color, and 0 in the slot where collaboration passes a second
            // background mipmap. Its states combine color_009632 with color_333333, color_009632
            // or color_cccccc. Its product screen writes out the default sizes with alpha 0.3 for
            // the background and 0.1 for the screen. The connecting indicator is a ProgressBar,
            // and the battery wave file is the same as in collaboration.
            return new DetailTheme(
                key,
                new PB610ShowcaseTheme(
                    R.color.color_333333,
                    R.color.color_333333,
                    android.R.color.transparent,
                    R.color.pb610_detail_top_bar_scrolled_standard,
                    false,
                    R.drawable.pb610_detail_bg_transparent,
                    0,
                    MapsKt.mapOf(
                        new Pair(
                            PB610DeviceDetailViewModel.ConnectionState.CONNECTED,
                            new ConnectActionStyle(
                                R.color.color_009632,
                                R.color.color_333333,
                                R.mipmap.pb610_bluetooth_icon_std
                            )
                        ),
                        new Pair(
                            PB610DeviceDetailViewModel.ConnectionState.CONNECTING,
                            new ConnectActionStyle(
                                R.color.color_009632,
                                R.color.color_009632,
                                R.mipmap.pb610_icon_ing
                            )
                        ),
                        new Pair(
                            PB610DeviceDetailViewModel.ConnectionState.DISCONNECTED,
                            new ConnectActionStyle(
                                R.color.color_009632,
                                R.color.color_cccccc,
                                R.mipmap.pb610_bluetooth_icon_un_std
                            )
                        )
                    ),
                    R.mipmap.pb610_product_input_std,
                    createDefaultLayerStyles(),
                    new ProductScreenStyle(
                        new ProductScreenLayerStyle(
                            105.0f,
                            40.2f,
                            24.0f,
                            0.3f
                        ),
                        new ProductScreenLayerStyle(
                            61.4f,
                            33.0f,
                            5.5f,
                            0.1f
                        )
                    )
                ),
                createDashboardTheme(
                    new PortAssets(
                        R.mipmap.pb610_port_line_std,
                        R.mipmap.pb610_port_c_std,
                        R.mipmap.pb610_port_a_std,
                        R.mipmap.pb610_in_std,
                        R.mipmap.pb610_out_std
                    ),
                    new CommonSettingAssets(
                        R.mipmap.pb610_incharge_mode_std,
                        R.mipmap.pb610_screen_set_std,
                        R.mipmap.pb610_bt_info_std
                    )
                ),
                new DetailMotionTheme(
                    new LoadingIndicator.ProgressBar(),
                    new LoadingIndicator.Lottie("battery_wave.json")
                )
            );
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Uses the same flag-to-key mapping as createTheme. Collaboration gets Lottie animations for
     * success and failure, and standard gets static mipmap icons.
     */
    public static ToastTheme createToastAnimations(boolean isStandard) {
        PB610ThemeKey key = isStandard ? PB610ThemeKey.STANDARD : PB610ThemeKey.COLLABORATION;
        if (key == PB610ThemeKey.COLLABORATION) {
            return new ToastTheme(
                new LoadingIndicator.Lottie("success.json"),
                new LoadingIndicator.Lottie("failed.json")
            );
        } else if (key == PB610ThemeKey.STANDARD) {
            return new ToastTheme(
                new LoadingIndicator.Static(R.mipmap.ic_toast_success),
                new LoadingIndicator.Static(R.mipmap.ic_toast_failed)
            );
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Only the port and common-setting assets vary by caller. The five temperature levels and the
     * two warning levels always map to the same icon, ruler, bar and state-icon resources, and a
     * lookup for any level not listed here finds no entry.
     */
    public static DashboardTheme createDashboardTheme(PortAssets portAssets, CommonSettingAssets commonSettingAssets) {
        return new DashboardTheme(
            MapsKt.mapOf(
                new Pair(
                    PB610TemperatureLevel.LOW_WARNING,
                    new TemperatureAssets(
                        R.mipmap.pb610_t_icon_toolow,
                        R.mipmap.pb610_t_ruler_toolow
                    )
                ),
                new Pair(
                    PB610TemperatureLevel.LOW_OPERATION,
                    new TemperatureAssets(
                        R.mipmap.pb610_t_icon_low,
                        R.mipmap.pb610_t_ruler_low
                    )
                ),
                new Pair(
                    PB610TemperatureLevel.OPTIMAL,
                    new TemperatureAssets(
                        R.mipmap.pb610_t_icon_normal,
                        R.mipmap.pb610_t_ruler_normal
                    )
                ),
                new Pair(
                    PB610TemperatureLevel.COOLING,
                    new TemperatureAssets(
                        R.mipmap.pb610_t_icon_high,
                        R.mipmap.pb610_t_ruler_high
                    )
                ),
                new Pair(
                    PB610TemperatureLevel.HIGH_WARNING,
                    new TemperatureAssets(
                        R.mipmap.pb610_t_icon_toohigh,
                        R.mipmap.pb610_t_ruler_toohigh
                    )
                )
            ),
            portAssets,
            commonSettingAssets,
            MapsKt.mapOf(
                new Pair(
                    PB610WarningLevel.WARNING,
                    new WarningAssets(
                        R.drawable.pb610_warning_bar,
                        R.mipmap.pb610_stateicon_warn
                    )
                ),
                new Pair(
                    PB610WarningLevel.CRITICAL,
                    new WarningAssets(
                        R.drawable.pb610_err_bar,
                        R.mipmap.pb610_stateicon_err
                    )
                )
            )
        );
    }

    /**
     * Base product-screen sizes in dp: the background is 105.0 by 40.2 with corner 24.0, and the
     * screen is 61.4 by 33.0 with corner 5.5, both at alpha 1.0. Both keys pass this unchanged as
     * one showcase argument. Each key then builds a second ProductScreenStyle with its own alphas.
     */
    public static ProductScreenStyle createDefaultLayerStyles() {
        return new ProductScreenStyle(
            new ProductScreenLayerStyle(
                105.0f,
                40.2f,
                24.0f,
                1.0f
            ),
            new ProductScreenLayerStyle(
                61.4f,
                33.0f,
                5.5f,
                1.0f
            )
        );
    }
}
