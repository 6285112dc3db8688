/*
 * Draws an A-Z strip down the right edge of the list and turns touches on it into jumps.
 * setFastScrollEnabled only sets the strip's flag and redraws. The letters come from the adapter
 * only when it is a SectionIndexer, so with any other adapter nothing is drawn and every touch
 * goes to the list. dispatchDraw paints the letters in equal bands over the padded height, and the
 * two touch overrides claim a gesture that starts on the strip, mapping each y to the same bands
 * before calling setSelection.
 */
package com.obvevex.ayapatalk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.obvevex.ayapatalk.R;

/**
 * ListView that carries its own A-Z index. Once setFastScrollEnabled(true) is called, the
 * adapter's sections (SectionIndexer.getSections()) stand down its right edge; a touch or drag on
 * a letter shows the rows from getPositionForSection of that letter. Other touches go to the list.
 */
public class IndexableListView extends ListView {

    private static final int INDEX_WIDTH_DP = 20;

    private boolean mIndexShown = false;
    /**
     * Set on ACTION_DOWN and kept for the whole gesture, so a drag that leaves the strip keeps
     * moving through letters until UP or CANCEL.
     */
    private boolean mIndexing = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        mIndexShown = enabled;
        invalidate();
    }

    @Override
    public boolean isFastScrollEnabled() {
        return mIndexShown;
    }

    /** The letters of the index, or null while it is not shown. */
    private Object[] getSections() {
        if (!mIndexShown || !(getAdapter() instanceof SectionIndexer)) {
            return null;
        }
        Object[] sections = ((SectionIndexer) getAdapter()).getSections();
        return sections == null || sections.length == 0 ? null : sections;
    }

    private float getSectionHeight(Object[] sections) {
        // Equal bands over the padded height: 26 sections in a 520 px list with no padding give 20
        // px each.
        return (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / sections.length;
    }

    private float getIndexWidth() {
        return INDEX_WIDTH_DP * getResources().getDisplayMetrics().density;
    }

    private boolean isOnIndex(MotionEvent ev) {
        // Only x decides: the strip is the rightmost 20 dp inside the right padding, and it does
        // not exist while getSections answers null.
        return getSections() != null && ev.getX() >= getWidth() - getPaddingRight() - getIndexWidth();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        float sectionHeight = getSectionHeight(sections);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Letters fill 80% of a band but never exceed 12 sp, so short lists keep readable letters
        // and long ones do not overlap.
        mPaint.setTextSize(Math.min(sectionHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        float x = getWidth() - getPaddingRight() - getIndexWidth() / 2;
        for (int i = 0; i < sections.length; i++) {
            // Baseline at the band's middle plus half of (-ascent - descent); ascent is negative,
            // so this centres the glyph in band i.
            float y = getPaddingTop() + sectionHeight * i + (sectionHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, mPaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch on the index is the list's own, not a row's
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnIndex(ev)) {
            // Later events of this gesture then arrive in onTouchEvent instead of at the row under
            // the finger.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mIndexing = isOnIndex(ev);
        }
        if (!mIndexing) {
            // Gestures that start off the strip keep normal scrolling and item clicks.
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // UP only ends the gesture; the last DOWN or MOVE has already chosen the row.
            mIndexing = false;
        } else {
            showSectionAt(ev.getY());
        }
        return true;
    }

    /** Shows the rows of the letter at the height y. */
    private void showSectionAt(float y) {
        Object[] sections = getSections();
        if (sections == null) {
            return;
        }
        // A y above the top padding or below the last band gives an index outside the range, and
        // the clamp maps it to the first or last letter. Example: y = 95 with 20 px bands and no
        // padding gives 4, the fifth letter.
        int section = (int) ((y - getPaddingTop()) / getSectionHeight(sections));
        section = Math.max(0, Math.min(section, sections.length - 1));
        setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
    }
}
