/*
 * Passes each checked-state change on to chip.i, which is read at call time, and drops the change
 * while chip.i is null.
 */
package chip.listener;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckListener(Chip chip) {
        this.chip = chip;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (this.chip.i != null) {
            this.chip.i.onCheckedChanged(buttonView, isChecked);
        }
    }
}
