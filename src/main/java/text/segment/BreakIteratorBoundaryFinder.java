/*
 * Finds character boundaries with a java.text BreakIterator set on a String copy of the text.
 */
package text.segment;

import java.text.BreakIterator;

import app.webview.compat.AbstractEncoder;

public final class BreakIteratorBoundaryFinder extends AbstractEncoder {

    public final BreakIterator iterator;

    public BreakIteratorBoundaryFinder(CharSequence charSequence) {
        super(0);
        BreakIterator characterInstance = BreakIterator.getCharacterInstance();
        characterInstance.setText(charSequence.toString());
        this.iterator = characterInstance;
    }

    /**
     * Returns the last boundary before offset, or BreakIterator.DONE (-1) if there is none.
     */
    @Override
    public final int findNextIndex(int offset) {
        return this.iterator.preceding(offset);
    }

    /**
     * Returns the first boundary after offset, or DONE past the end.
     */
    @Override
    public final int findFirstIndex(int offset) {
        return this.iterator.following(offset);
    }
}
