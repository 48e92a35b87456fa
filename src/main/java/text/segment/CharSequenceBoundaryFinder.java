/*
 * Finds cursor positions with TextPaint.getTextRunCursor over the whole text, treated as a single
 * left-to-right run.
 */
package text.segment;

import android.text.TextPaint;

import app.webview.compat.AbstractEncoder;

public final class CharSequenceBoundaryFinder extends AbstractEncoder {

    public final CharSequence text;
    public final TextPaint paint;

    public CharSequenceBoundaryFinder(
            CharSequence charSequence, TextPaint textPaint) {
        super(0);
        this.text = charSequence;
        this.paint = textPaint;
    }

    /**
     * Option 2 is Paint.CURSOR_BEFORE: the nearest valid cursor position before offset.
     */
    @Override
    public final int findNextIndex(int offset) {
        CharSequence text = this.text;
        return this.paint.getTextRunCursor(text, 0, text.length(), false, offset, 2);
    }

    /**
     * Option 0 is Paint.CURSOR_AFTER: the nearest valid cursor position after offset.
     */
    @Override
    public final int findFirstIndex(int offset) {
        CharSequence text = this.text;
        return this.paint.getTextRunCursor(text, 0, text.length(), false, offset, 0);
    }
}
