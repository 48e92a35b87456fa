package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dratanex.iot.connect.R;
import com.dratanex.iot.connect.ui.user.ViewBindingHelper;

import androidx.viewbinding.ViewBinding;

/**
 * Holds the views of one port row. The root is the card itself, so getRoot returns the CardView
 * passed in.
 */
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
     * Looks up every required child under view. It throws NullPointerException naming the resource
     * of the first one that is absent. view itself must be a CardView, or the final cast throws
     * ClassCastException.
     */
    public static PortItemBinding bind(View view) {
        int id = R.ViewIds.ivDirection;
        ImageView directionIcon = (ImageView) ViewBindingHelper.findChildViewById(id, view);
        if (directionIcon == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = R.ViewIds.ivPortIcon;
        ImageView portIcon = (ImageView) ViewBindingHelper.findChildViewById(id, view);
        if (portIcon == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        // llDirection must be present for binding to succeed, but it is not kept as a field.
        id = R.ViewIds.llDirection;
        LinearLayout llDirection = (LinearLayout) ViewBindingHelper.findChildViewById(id, view);
        if (llDirection == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = R.ViewIds.tvPortName;
        TextView portNameText = (TextView) ViewBindingHelper.findChildViewById(id, view);
        if (portNameText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = R.ViewIds.tvPortPower;
        TextView portPowerText = (TextView) ViewBindingHelper.findChildViewById(id, view);
        if (portPowerText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        id = R.ViewIds.tvPortVoltageCurrent;
        TextView voltageCurrentText = (TextView) ViewBindingHelper.findChildViewById(id, view);
        if (voltageCurrentText == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        // The root cast runs only after all six lookups have succeeded.
        return new PortItemBinding((CardView) view, directionIcon, portIcon, portNameText, portPowerText, voltageCurrentText);
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
