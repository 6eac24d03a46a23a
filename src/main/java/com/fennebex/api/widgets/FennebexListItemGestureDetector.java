package com.fennebex.api.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * GestureDetector container that exposes the motion event, and adds additional
 * knowledge about the row of the adapter whom was interacted with, utilized by
 * FennebexListItemTouchProcessor
 */
public class FennebexListItemGestureDetector extends GestureDetector {

    public FennebexListItemGestureDetector(OnGestureListener _listener) {
        super(_listener);
    }

    private View m_TargetView;
    /**
     * Records the touched row and the raw event before delegating, so listener callbacks fired
     * inside super.onTouchEvent can read them. Both fields keep the last values until the next
     * call.
     */
    public boolean onTouchEvent(View _view, MotionEvent _ev) {
        m_TargetView = _view;
        m_MotionEvent = _ev;
        return super.onTouchEvent(_ev);
    }

    public View getTargetView() {
        return m_TargetView;
    }

    private MotionEvent m_MotionEvent;
    public MotionEvent getMotionEvent() {
        return m_MotionEvent;
    }
}
