/*
 * Builds and maintains the background drawable of one MaterialButton. rebuildBackground creates
 * three n8.g_2 drawables from shapeModel and the shared fields, stacks two of them in a
 * LayerDrawable inside an InsetDrawable, and installs a RippleDrawable that uses the third as its
 * mask. getLayer reaches back into that installed structure. updatePadding, updateShapeAppearance
 * and updateTint change the live layers, and they find nothing to change until rebuildBackground
 * has run. Fields are public and read at call time, so a changed field shows only after the next
 * rebuild or update call.
 */
package app.forward;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import com.google.android.material.button.MaterialButton;
import com.dratanex.iot.connect.R;
import com.dratanex.iot.connect.producttest.AopClickDispatcher;

import n8.j_2;
import n8.n_2;
import n8.p_2;

import r2.g_2;

public final class MaterialButtonHelper {
    public p_2 shapeAppearance;
    public n8.g_2.d_2 drawableCallback;
    /**
     * Installed background; null until rebuildBackground runs, which getLayer and the update
     * methods rely on to skip work.
     */
    public RippleDrawable rippleDrawable;
    public final MaterialButton button;
    public j_2 shapeModel;
    public n8.g_2 foregroundDrawable;
    public g_2 backgroundTintHolder;
    public int cornerRadius;
    public int strokeWidth;
    public ColorStateList strokeColor;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public ColorStateList rippleColor;
    /**
     * When true, layer 0's stroke uses the theme's colorSurface; otherwise that stroke is color 0,
     * fully transparent.
     */
    public boolean useThemeSurface = false;
    public int insetTop;
    public int insetBottom;
    public int layerAlpha;
    /**
     * When true, updatePadding records new insets and shifts padding but does not rebuild the
     * background.
     */
    public boolean paddingLocked = false;
    public boolean updatePending = false;
    public boolean dirty;
    public int insetRight;
    public boolean cornerEnabled = true;

    public MaterialButtonHelper(MaterialButton button, j_2 shapeModel) {
        this.button = button;
        this.shapeModel = shapeModel;
    }

    // Layer 0 holds the surface layer, layer 1 the main background.
    public final n8.g_2 getLayer(boolean foreground) {
        LayerDrawable rippleDrawable = this.rippleDrawable;
        // Ripple layer 0 is the InsetDrawable content, unwrapped to reach the LayerDrawable. Null
        // comes back when no ripple has been built or it has no layers.
        return (rippleDrawable == null || rippleDrawable.getNumberOfLayers() <= 0) ? null
                : (n8.g_2)
                        ((LayerDrawable)
                                        ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable())
                                .getDrawable(foreground ? 0 : 1);
    }

    /**
     * New insets are applied as deltas to the current padding, so the content keeps its place
     * inside the inset background. For example, insetTop 6 to 10 with paddingTop 20 gives
     * paddingTop 24.
     */
    public final void updatePadding(int paddingTop, int paddingBottom) {
        int paddingStart = button.getPaddingStart();
        int paddingTop2 = button.getPaddingTop();
        int paddingEnd = button.getPaddingEnd();
        int paddingBottom2 = button.getPaddingBottom();
        int oldTop = this.insetTop;
        int oldBottom = this.insetBottom;
        this.insetBottom = paddingBottom;
        this.insetTop = paddingTop;
        // Rebuilding first lets the InsetDrawable pick up the new top and bottom insets before the
        // padding changes.
        if (!this.paddingLocked) rebuildBackground();
        button.setPaddingRelative(
                paddingStart,
                paddingTop2 + this.insetTop - oldTop,
                paddingEnd,
                paddingBottom2 + this.insetBottom - oldBottom);
    }

    public final void rebuildBackground() {
        n8.g_2 buttonDrawable =
                new n8.g_2(this.shapeModel);
        if (this.shapeAppearance != null) {
            buttonDrawable.p(this.shapeAppearance);
        }
        if (this.backgroundTintHolder != null) {
            buttonDrawable.m(this.backgroundTintHolder);
        }
        if (this.drawableCallback != null) {
            buttonDrawable.E = this.drawableCallback;
        }
        buttonDrawable.l(this.button.getContext());
        buttonDrawable.setTintList(this.tintList);
        if (this.tintMode != null) {
            buttonDrawable.setTintMode(this.tintMode);
        }
        float f = (float) this.strokeWidth;
        ColorStateList strokeColor = this.strokeColor;
        // Stroke width is written straight into the drawable state, so invalidateSelf is needed to
        // redraw.
        buttonDrawable.b.k = f;
        buttonDrawable.invalidateSelf();
        n8.g_2.c_2 buttonState = buttonDrawable.b;
        // This is a reference check, so onStateChange runs only when a different ColorStateList
        // object is assigned.
        if (buttonState.e != strokeColor) {
            buttonState.e = strokeColor;
            buttonDrawable.onStateChange(buttonDrawable.getState());
        }
        n8.g_2 layer =
                new n8.g_2(this.shapeModel);
        if (this.shapeAppearance != null) {
            layer.p(this.shapeAppearance);
        }

        if (this.backgroundTintHolder != null) {
            layer.m(this.backgroundTintHolder);
        }
        // Tint 0 leaves this layer's fill transparent, so only its stroke shows beneath the main
        // drawable.
        layer.setTint(0);
        float f2 = strokeWidth;
        int strokeColor2 =
                useThemeSurface
                        ? AopClickDispatcher.resolveViewColor(R.attr.colorSurface, this.button)
                        : 0;

        layer.b.k = f2;
        layer.invalidateSelf();
        ColorStateList valueOf = ColorStateList.valueOf(strokeColor2);
        n8.g_2.c_2 layerState = layer.b;
        if (layerState.e != valueOf) {
            layerState.e = valueOf;
            layer.onStateChange(layer.getState());
        }
        n8.g_2 buttonDrawable2 =
                new n8.g_2(this.shapeModel);
        if (this.shapeAppearance != null) {
            buttonDrawable2.p(this.shapeAppearance);
        }

        if (this.backgroundTintHolder != null) {
            buttonDrawable2.m(this.backgroundTintHolder);
        }

        // Tint -1 is opaque white; as the ripple mask it limits the ripple to the shape's outline.
        buttonDrawable2.setTint(-1);
        foregroundDrawable = buttonDrawable2;
        ColorStateList rippleColor = l8.a_2.c(this.rippleColor);
        // The array order puts layer underneath and buttonDrawable on top. That order is also what
        // fixes getLayer's index 0 and 1.
        Drawable[] drawables = {layer, buttonDrawable};
        LayerDrawable drawable = new LayerDrawable(drawables);
        InsetDrawable inset =
                new InsetDrawable(
                        drawable, this.insetLeft, this.insetTop, this.insetRight, this.insetBottom);
        // Content is the inset stack and the mask is buttonDrawable2, which is also kept in the
        // foregroundDrawable field.
        RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, inset, buttonDrawable2);
        this.rippleDrawable = rippleDrawable;
        button.setInternalBackground(rippleDrawable);
        n8.g_2 materialShapeDrawable =
                getLayer(false);
        if (materialShapeDrawable != null) {
            materialShapeDrawable.n(layerAlpha);
            materialShapeDrawable.setState(button.getDrawableState());
        }
    }

    /**
     * Left inset passed to the InsetDrawable in rebuildBackground; updatePadding changes only the
     * top and bottom insets.
     */
    public int insetLeft;

    /**
     * Reshapes the installed drawables in place without rebuilding. When shapeAppearance is null,
     * shapeModel is applied directly. The tint holder is reapplied after the shape.
     */
    public final void updateShapeAppearance() {
        n8.g_2 layer =
                getLayer(false);
        if (layer != null) {
            if (shapeAppearance != null) {
                layer.p(shapeAppearance);
            } else {
                layer.setShapeAppearanceModel(shapeModel);
            }
            if (backgroundTintHolder != null) {
                layer.m(backgroundTintHolder);
            }
        }
        n8.g_2 foregroundDrawable =
                getLayer(true);
        if (foregroundDrawable != null) {
            if (this.shapeAppearance != null) {
                foregroundDrawable.p(this.shapeAppearance);
            } else {
                foregroundDrawable.setShapeAppearanceModel(shapeModel);
            }
            if (backgroundTintHolder != null) {
                foregroundDrawable.m(backgroundTintHolder);
            }
        }
        // With a mask, the ripple has the content plus the mask, so the mask is at index 1. Index
        // 2 is used when a further layer exists.
        if (rippleDrawable != null && rippleDrawable.getNumberOfLayers() > 1) {
            n_2 rippleDrawableShape;
            if (rippleDrawable.getNumberOfLayers() > 2) {
                rippleDrawableShape = (n_2) rippleDrawable.getDrawable(2);
            } else {
                rippleDrawableShape = (n_2) rippleDrawable.getDrawable(1);
            }
            if (rippleDrawableShape != null) {
                // The ripple shape always gets shapeModel first, and shapeAppearance is applied on
                // top when present.
                rippleDrawableShape.setShapeAppearanceModel(shapeModel);
                if (rippleDrawableShape instanceof n8.g_2) {
                    n8.g_2 materialShapeDrawable =
                            (n8.g_2) rippleDrawableShape;
                    if (shapeAppearance != null) {
                        materialShapeDrawable.p(shapeAppearance);
                    }
                    if (backgroundTintHolder != null) {
                        materialShapeDrawable.m(backgroundTintHolder);
                    }
                }
            }
        }
    }

    /**
     * Reapplies strokeWidth and the colors to the existing layers. Index 0 is updated only when
     * index 1 exists, and nothing happens before rebuildBackground has run.
     */
    public final void updateTint() {
        int strokeColor;
        n8.g_2 layer =
                getLayer(false);
        // These locals follow getLayer order: layer is index 1 and takes strokeColor, while this
        // foregroundDrawable is index 0. Index 0 is not the field of the same name.
        n8.g_2 foregroundDrawable =
                getLayer(true);
        if (layer != null) {
            float f = (float) strokeWidth;
            ColorStateList strokeColor2 = this.strokeColor;
            layer.b.k = f;
            layer.invalidateSelf();
            n8.g_2.c_2 layerState = layer.b;
            if (layerState.e != strokeColor2) {
                layerState.e = strokeColor2;
                layer.onStateChange(layer.getState());
            }
            if (foregroundDrawable != null) {
                float f2 = (float) strokeWidth;
                if (useThemeSurface) {
                    strokeColor = AopClickDispatcher.resolveViewColor(R.attr.colorSurface, button);
                } else {
                    strokeColor = 0;
                }

                foregroundDrawable.b.k = f2;
                foregroundDrawable.invalidateSelf();
                ColorStateList valueOf = ColorStateList.valueOf(strokeColor);
                n8.g_2.c_2 foregroundState = foregroundDrawable.b;
                if (foregroundState.e != valueOf) {
                    foregroundState.e = valueOf;
                    foregroundDrawable.onStateChange(foregroundDrawable.getState());
                }
            }
        }
    }
}
