/*
 * Binds an already inflated port card. bind looks up required children by ID in a fixed order, and
 * the first one missing throws a NullPointerException naming its resource. The card root, both
 * icons and the three texts become fields for a port's direction, icon, name, power and
 * voltage-current readout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dratanex.iot.connect.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PortItemBinding implements ViewBinding {
    public final CardView rootView;
    public final ImageView directionIcon;
    public final ImageView portIcon;
    public final TextView portNameText;
    public final TextView portPowerText;
    public final TextView voltageCurrentText;

    public PortItemBinding(CardView rootView, ImageView directionIcon, ImageView portIcon, TextView portNameText, TextView portPowerText, TextView voltageCurrentText) {
        this.rootView = rootView;
        this.directionIcon = directionIcon;
        this.portIcon = portIcon;
        this.portNameText = portNameText;
        this.portPowerText = portPowerText;
        this.voltageCurrentText = voltageCurrentText;
    }

    /**
     * view must be the card itself, because findChildViewById searches only its descendants.
     * Passing a parent that merely contains the card finds every child but then fails at the final
     * CardView cast.
     */
    public static PortItemBinding bind(View view) {
        int id = R.id.ivDirection;
        ImageView directionIcon = (ImageView) ViewBindings.findChildViewById(view, id);
        if (directionIcon == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        // id is reassigned before each lookup so that the error message names the view that was
        // actually missing.
        id = R.id.ivPortIcon;
        ImageView portIcon = (ImageView) ViewBindings.findChildViewById(view, id);
        if (portIcon == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        // llDirection must be present as well; a layout lacking it throws here just like the other
        // required views.
        id = R.id.llDirection;
        LinearLayout llDirection = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (llDirection == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = R.id.tvPortName;
        TextView portNameText = (TextView) ViewBindings.findChildViewById(view, id);
        if (portNameText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = R.id.tvPortPower;
        TextView portPowerText = (TextView) ViewBindings.findChildViewById(view, id);
        if (portPowerText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = R.id.tvPortVoltageCurrent;
        TextView voltageCurrentText = (TextView) ViewBindings.findChildViewById(view, id);
        if (voltageCurrentText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        // Reached only when every lookup succeeded; the root cast requires the view passed in to
        // be a CardView.
        return new PortItemBinding((CardView) view, directionIcon, portIcon, portNameText, portPowerText, voltageCurrentText);
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
