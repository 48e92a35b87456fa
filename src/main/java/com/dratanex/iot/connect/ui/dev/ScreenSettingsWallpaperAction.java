/*
 * A no-argument callback with three uses, chosen by id. Id 0 clears any pending custom-wallpaper
 * replacement and opens the image source sheet. Id 1 builds a wallpaper adapter whose add, item,
 * delete and select events all lead back to the screen settings activity. Any other id publishes a
 * payload from the MQTT test activity in a coroutine. Id 1 returns the adapter, and the other ids
 * return Unit.
 */
package com.dratanex.iot.connect.ui.dev;

import androidx.lifecycle.LifecycleOwnerKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import com.dratanex.common.ext.CoroutineExtKt;
import com.dratanex.iot.connect.adapter.PB610WallpaperAdapter;
import com.dratanex.iot.connect.base.BaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;

public final class ScreenSettingsWallpaperAction implements Function0 {
    public final int id;
    public final BaseActivity activity;

    public ScreenSettingsWallpaperAction(BaseActivity baseActivity, int id) {
        this.id = id;
        this.activity = baseActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.id) {
            case 0:
                PB610ScreenSettingsActivity pB610ScreenSettingsActivity = (PB610ScreenSettingsActivity) this.activity;
                // The pending replacement is cleared first, so an image picked from the sheet is
                // not taken as a replacement for an earlier wallpaper.
                pB610ScreenSettingsActivity.getViewModel().clearReplaceCustomWallpaper();
                pB610ScreenSettingsActivity.showImageSourceSheet();
                return Unit.INSTANCE;
            case 1:
                PB610ScreenSettingsActivity pB610ScreenSettingsActivity2 = (PB610ScreenSettingsActivity) this.activity;
                PB610WallpaperAdapter pB610WallpaperAdapter = new PB610WallpaperAdapter();
                // These calls only throw a NullPointerException if the state is null. Their
                // results are unused.
                pB610ScreenSettingsActivity2.getScreenSettingsState().getClass();
                pB610ScreenSettingsActivity2.getScreenSettingsState().getClass();
                pB610WallpaperAdapter.refreshSelection();
                // The add button reuses this class with id 0, so each tap on add runs the
                // clear-and-show-sheet steps above.
                pB610WallpaperAdapter.setAddClickListener(new ScreenSettingsWallpaperAction(pB610ScreenSettingsActivity2, 0));
                // Item clicks and delete clicks go to PB610CallbackLambda and PB610DialogLambda,
                // each created with id 1 for this activity.
                pB610WallpaperAdapter.setItemClickListener((Function1) new PB610CallbackLambda(pB610ScreenSettingsActivity2, 1));
                pB610WallpaperAdapter.setDeleteClickListener((Function1) new PB610DialogLambda(pB610ScreenSettingsActivity2, 1));
                // Selecting a custom wallpaper passes it to replaceCustomWallpaper on the activity
                // and returns Unit, as Function1 requires.
                pB610WallpaperAdapter.setSelectClickListener(custom -> {
                    pB610ScreenSettingsActivity2.replaceCustomWallpaper(custom);
                    return Unit.INSTANCE;
                });
                return pB610WallpaperAdapter;
            default:
                MQTTTestActivity publishPayload = (MQTTTestActivity) this.activity;
                // invoke returns Unit as soon as the publish coroutine is launched.
                CoroutineExtKt.launchCoroutine(LifecycleOwnerKt.getLifecycleScope(publishPayload), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> MQTTTestActivityKt.publishPayload(publishPayload, continuation));
                return Unit.INSTANCE;
        }
    }
}
