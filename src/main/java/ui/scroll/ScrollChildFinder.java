/*
 * Decides whether a touch point can still scroll a view hierarchy vertically, measures view
 * heights, and supplies a viscous-fluid easing curve as an Interpolator. The two scroll checks
 * walk down from a view to the topmost visible child under the point. Before recursing they shift
 * the shared PointF into that child's coordinates, and they undo the shift afterwards, so callers
 * get the point back unchanged. Children tagged with R.id.srl_tag as "fixed", "fixed-top" or
 * "fixed-bottom" stop the descent. The easing constants are computed once in the static
 * initializer.
 */
package ui.scroll;

import android.content.res.Resources;
import android.graphics.PointF;
import android.support.v4.media.TextHelpers;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.ScrollingView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.dratanex.iot.connect.R;

import component.RefreshComponent;

public final class ScrollChildFinder implements Interpolator {

    public static final float displayDensity;
    public static final float normalizer;
    public static final float offset;

    public ScrollChildFinder() {
    }

    /**
     * Returns false as soon as a visible view can scroll down (direction 1). Otherwise it descends
     * into a non-scroll-container group, and finally falls back to z or the view's ability to
     * scroll up.
     */
    public static boolean canScrollDownChild(View view, PointF pointF, boolean z) {
        if (view.canScrollVertically(1) && view.getVisibility() == 0) {
            return false;
        } else if (view instanceof ViewGroup && pointF != null && !isScrollContainer(view)) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childIndex = viewGroup.getChildCount();
            PointF childOffset = new PointF();
            // Children are scanned from the last index down, so the child drawn on top wins when
            // several contain the point.
            while (childIndex > 0) {
                View child = viewGroup.getChildAt(childIndex - 1);
                if (isPointInChild(viewGroup, child, pointF.x, pointF.y, childOffset)) {
                    Object tag = child.getTag(R.id.srl_tag);
                    // A child tagged "fixed" or "fixed-top" ends the search with false instead of
                    // recursing.
                    if (!"fixed".equals(tag) && !"fixed-top".equals(tag)) {
                        pointF.offset(childOffset.x, childOffset.y);
                        boolean canScrollDown = canScrollDownChild(child, pointF, z);
                        // Undoing the offset keeps pointF valid for the caller, since the same
                        // object is mutated at every level.
                        pointF.offset(-childOffset.x, -childOffset.y);
                        return canScrollDown;
                    }
                    return false;
                }
                childIndex = childIndex - 1;
            }
        }
        return z || view.canScrollVertically(-1);
    }

    /**
     * Mirror of canScrollDownChild for direction -1, except that it also descends into scroll
     * containers. It yields true when no visible child contains the point or pointF is null.
     */
    public static boolean canScrollUpChild(View view, PointF pointF) {
        if (view.canScrollVertically(-1) && view.getVisibility() == 0) {
            return false;
        } else if (view instanceof ViewGroup && pointF != null) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childIndex = viewGroup.getChildCount();
            PointF childOffset = new PointF();
            while (childIndex > 0) {
                View child = viewGroup.getChildAt(childIndex - 1);
                if (isPointInChild(viewGroup, child, pointF.x, pointF.y, childOffset)) {
                    Object tag = child.getTag(R.id.srl_tag);
                    if (!"fixed".equals(tag) && !"fixed-bottom".equals(tag)) {
                        pointF.offset(childOffset.x, childOffset.y);
                        boolean canScrollUp = canScrollUpChild(child, pointF);
                        pointF.offset(-childOffset.x, -childOffset.y);
                        return canScrollUp;
                    }
                    return false;
                }
                childIndex = childIndex - 1;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Scroll containers plus pagers and nested-scrolling parents count as scrollable, but a
     * RefreshComponent never does, even if it matches another type.
     */
    public static boolean isScrollableView(View view) {
        if (view instanceof RefreshComponent) {
            return false;
        }
        return isScrollContainer(view) || view instanceof ViewPager || view instanceof ViewPager2 || view instanceof NestedScrollingParent;
    }

    /**
     * RefreshComponent is checked first, so it is excluded even when it also implements a
     * scrolling interface.
     */
    public static boolean isScrollContainer(View view) {
        if (view instanceof RefreshComponent) {
            return false;
        }
        return view instanceof AbsListView || view instanceof ScrollView || view instanceof ScrollingView || view instanceof WebView || view instanceof NestedScrollingChild;
    }

    /**
     * 判断点是否落在可见的子 View 内，命中时写出父子坐标偏移
     */
    public static boolean isPointInChild(View parent, View child, float x, float y, PointF offsetPoint) {
        if (child.getVisibility() != 0) {
            return false;
        }
        // Converts the parent-space point into child space by adding the parent's scroll and
        // subtracting the child's left/top. For example, x 50, scrollX 0 and left 30 give 20,
        // which is inside the child if its width is over 20. On a hit, the written offset (-30) is
        // what the callers add before recursing.
        float[] points = new float[]{x, y};
        points[0] = points[0] + (float) (parent.getScrollX() - child.getLeft());
        points[1] = points[1] + (float) (parent.getScrollY() - child.getTop());
        boolean isIn = points[0] >= 0f && points[1] >= 0f && points[0] < child.getWidth() && points[1] < child.getHeight();
        if (isIn) {
            offsetPoint.set(points[0] - x, points[1] - y);
        }
        return isIn;
    }

    /**
     * Measures the view with no size limit from its parent and returns its measured height.
     */
    public static int measureHeight(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            // A view without layout params is measured as match-parent width (-1) and wrap-content
            // height (-2).
            layoutParams = new ViewGroup.LayoutParams(-1, -2);
        }

        int childMeasureSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int height = layoutParams.height;
        // A positive fixed height is measured exactly (1073741824 is MeasureSpec.EXACTLY); wrap,
        // match or zero heights get an unspecified spec of size 0.
        view.measure(childMeasureSpec, height > 0 ? View.MeasureSpec.makeMeasureSpec(height, 1073741824) : View.MeasureSpec.makeMeasureSpec(0, 0));

        return view.getMeasuredHeight();
    }

    /**
     * 粘性流体插值曲线
     */
    public static float viscousFluid(float f) {
        // Input is stretched eightfold, so only inputs below 0.125 use the exponential branch: 0.1
        // becomes 0.8, and 0.8 - (1 - e^-0.8) ≈ 0.249.
        f *= 8f;
        float result;
        // At 0 this branch yields 0 - (1 - 1) = 0, which keeps the curve anchored at the origin.
        if (f < 1f) {
            result = f - (1f - (float) Math.exp(-f));
        } else {
            result = TextHelpers.lerp(1f, (float) Math.exp(1f - f), 0.63212055f, 0.36787945f);
        }

        return result;
    }

    @Override
    public float getInterpolation(float f) {
        float normalizeFactor = normalizer;
        float viscousFluidValue = viscousFluid(f) * normalizeFactor;

        // The offset is added only to positive values, so an input of 0 still maps to exactly 0.
        return viscousFluidValue > 0f ? viscousFluidValue + offset : viscousFluidValue;
    }

    static {
        // normalizer is 1 / viscousFluid(1), so the scaled curve reaches about 1 at input 1;
        // offset then absorbs the float rounding left in 1 - normalizer * viscousFluid(1).
        // displayDensity caches the system display density at class load.
        float density = Resources.getSystem().getDisplayMetrics().density;
        float scale = 1f / viscousFluid(1f);
        float shift = 1f - scale * viscousFluid(1f);

        displayDensity = density;
        normalizer = scale;
        offset = shift;
    }
}
