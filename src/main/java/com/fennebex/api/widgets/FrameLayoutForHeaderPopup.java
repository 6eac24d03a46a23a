/*
 * An abstract frame that, on every layout, measures and places the view with id
 * popup_navigation_bar across the top, then passes the area below it to the subclass hook. Search
 * mode measures the bar at zero height and skips placing it. onLayout is final, so subclasses
 * change layout only through onLayoutEntireScreen or onLayoutContentBelowHeader.
 */
package com.fennebex.api.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fennebex.api.R;

/**
 * Lays out the popup navigation bar at the top, skipping it in search mode,
 * and leaves the content below it to subclasses.
 */
public abstract class FrameLayoutForHeaderPopup extends FrameLayout {

    protected boolean m_SearchMode;
    public void setSearchMode(boolean _searchMode) {
        m_SearchMode = _searchMode;
        // invalidate only asks for a redraw, not a new layout, so the mode takes effect at the
        // next layout pass.
        invalidate();
    }
    public boolean isSearchMode() {
        return m_SearchMode;
    }

    protected FrameLayoutForHeaderPopup(Context _context, AttributeSet _attrs, int _defStyle) {super(_context, _attrs, _defStyle);}
    protected FrameLayoutForHeaderPopup(Context _context, AttributeSet _attrs) {super(_context, _attrs);}
    protected FrameLayoutForHeaderPopup(Context _context) {super(_context);}

    @Override
    protected final void onLayout(boolean _changed, int _left, int _top, int _right, int _bottom) {
        onLayoutEntireScreen(_changed, _left, _top, _right, _bottom);
    }

    protected void onLayoutEntireScreen(boolean _changed, int _left, int _top, int _right, int _bottom) {

        int parentWidth = _right - _left;
        int parentHeight = _bottom - _top;
        // A layout without this id makes the next line throw NullPointerException.
        View controlBarView = findViewById(R.id.popup_navigation_bar);
        // This height is read before the measure below, so the content's top edge uses the bar
        // height from the previous measure pass.
        int controlBarHeight = controlBarView.getMeasuredHeight();

        // Out of search mode the bar wraps its content, up to the full height.
        int controlBarWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY);
        int controlBarHeightSpec = MeasureSpec.makeMeasureSpec(m_SearchMode? 0 : parentHeight, m_SearchMode? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        controlBarView.measure(controlBarWidthSpec, controlBarHeightSpec);

        if (!m_SearchMode) {
            controlBarView.layout(0, 0, parentWidth, controlBarView.getMeasuredHeight());
        }

        // Content bounds are given relative to this view, starting at the left edge and just below
        // the bar height read above.
        onLayoutContentBelowHeader(_changed, 0, controlBarHeight, parentWidth, parentHeight);
    }

    protected abstract void onLayoutContentBelowHeader(boolean _changed, int _left, int _top, int _right, int _bottom);
}
