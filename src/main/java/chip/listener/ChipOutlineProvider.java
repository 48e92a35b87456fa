/*
 * Takes the Chip's outline from chip.e when that field is set. Otherwise the outline gets alpha 0,
 * which makes it fully transparent, so the platform draws no visible shadow from it.
 */
package chip.listener;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override // android.view.ViewOutlineProvider
    public void getOutline(View view, Outline outline) {
        if (this.chip.e != null) {
            this.chip.e.getOutline(outline);
        } else {
            outline.setAlpha(0.0f);
        }
    }
}
