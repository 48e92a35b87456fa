/*
 * Id 0 confirms a factory reset on the settings activity and returns Unit. Any other id builds and
 * returns a wallpaper adapter for the screen settings activity, with item clicks wired back to
 * that activity. In that branch the callback works as a factory, so its caller uses the returned
 * object rather than Unit.
 */
package com.dratanex.iot.connect.ui.dev;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import com.dratanex.common.ext.CoroutineExtKt;
import com.dratanex.iot.connect.adapter.PB610WallpaperAdapter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class PB610ScreenSettingsAdapterAction implements Function0 {
    public final int id;
    public final PB610BaseActivity activity;

    public PB610ScreenSettingsAdapterAction(PB610BaseActivity pB610BaseActivity, int id) {
        this.id = id;
        this.activity = pB610BaseActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.id) {
            case 0:
                PB610SettingsActivity pB610SettingsActivity = (PB610SettingsActivity) this.activity;
                pB610SettingsActivity.onFactoryResetConfirmed();
                return Unit.INSTANCE;
            default:
                PB610ScreenSettingsActivity pB610ScreenSettingsActivity = (PB610ScreenSettingsActivity) this.activity;
                PB610WallpaperAdapter pB610WallpaperAdapter = new PB610WallpaperAdapter();
                // These getClass calls use no result. Their only effect is to throw a
                // NullPointerException if the state is null, before the adapter is wired.
                pB610ScreenSettingsActivity.getScreenSettingsState().getClass();
                pB610ScreenSettingsActivity.getScreenSettingsState().getClass();
                // The adapter's selection is refreshed before the listener is attached.
                pB610WallpaperAdapter.refreshSelection();
                // Item clicks go to ExceptionTextOrWallpaperFunction with id 1, bound to this
                // screen settings activity.
                pB610WallpaperAdapter.setItemClickListener((Function1) new ExceptionTextOrWallpaperFunction(pB610ScreenSettingsActivity, 1));
                return pB610WallpaperAdapter;
        }
    }
}
