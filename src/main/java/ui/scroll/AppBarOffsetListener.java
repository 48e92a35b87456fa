/*
 * Reacts to app bar scroll offsets in one of two modes chosen by kind. Mode 0 toggles the refresh
 * and load-more flags on a content wrapper, and any other kind fades a page title by collapse
 * progress.
 */
package ui.scroll;

import com.google.android.material.appbar.AppBarLayout;
import com.dratanex.uikit.widget.UPageTitleLayout;

import content.ContentWrapper;
import kotlin.ranges.RangesKt;
import refresh.RefreshContent;

public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    public final int kind;
    public final Object target;

    public AppBarOffsetListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout barLayout, int verticalOffset) {
        switch (this.kind) {
            case 0:
                RefreshContent refreshContent = (RefreshContent) this.target;
                boolean collapsed = true;
                // Refresh is allowed only when the bar is fully expanded (offset 0), and load-more
                // only when fully collapsed: with range 200, offset -200 gives 200 + (-200) = 0,
                // which is not greater than 0, so collapsed stays true.
                boolean expanded = verticalOffset >= 0;

                if (barLayout.getTotalScrollRange() + verticalOffset > 0) {
                    collapsed = false;
                }
                ContentWrapper wrapper = (ContentWrapper) refreshContent;
                wrapper.canRefresh = expanded;
                wrapper.canLoadMore = collapsed;
                break;
            default:
                UPageTitleLayout uPageTitleLayout = (UPageTitleLayout) this.target;
                // Both ratios are clamped to 0..1 and forced to 0 when the title is not
                // collapsible or the divisor is 0. For example, with range 300, defaultHeight 100
                // and offset -50, the first ratio is 50/300 ≈ 0.17 and the second is 50/100 = 0.5.
                float totalScrollRange = (uPageTitleLayout.titleCollapsible && barLayout.getTotalScrollRange() > 0) ? RangesKt.coerceIn(((float) (-verticalOffset)) / barLayout.getTotalScrollRange(), 0f, 1f) : 0f;
                int min = Math.min(uPageTitleLayout.defaultHeight, barLayout.getTotalScrollRange());
                uPageTitleLayout.updateTitleAlpha(totalScrollRange, (uPageTitleLayout.titleCollapsible && min > 0) ? RangesKt.coerceIn(((float) (-verticalOffset)) / min, 0f, 1f) : 0f);
                break;
        }
    }
}
