/*
 * A ListView that passes each size change on to one optional listener, after the ListView's own
 * handling.
 */
package com.fennebex.api.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SizeChangeListView extends ListView {

    public static interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    /**
     * Only one listener is held; setting a new one replaces the old, and null stops the callbacks.
     */
    private OnSizeChangedListener m_OnSizeChangedListener;

    public SizeChangeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SizeChangeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeChangeListView(Context context) {
        super(context);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Runs after super, so the listener sees the list already resized.
        if (m_OnSizeChangedListener != null) {
            m_OnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener _onSizeChangedListener) {
        m_OnSizeChangedListener = _onSizeChangedListener;
    }
}
