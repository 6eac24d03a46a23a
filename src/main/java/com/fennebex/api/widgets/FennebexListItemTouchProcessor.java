/*
 * Feeds row touches through a gesture detector that remembers the row view and the raw event. The
 * detector's callbacks read those back and forward downs, single tap ups, long presses and one
 * sideways scroll to the delegate. Callers route each row's touch events into onTouch along with
 * the view. A scroll is reported at most once per press: onDown arms the row, and both a reported
 * scroll and a long press disarm it.
 */
package com.fennebex.api.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Decodes touch events on list item rows and passes single taps, downs,
 * side scrolls and long presses on to a simpler delegate interface.
 */
public class FennebexListItemTouchProcessor {
    /**
     * Threshold in pixels for a single onScroll step, measured since the previous scroll callback
     * rather than from the down. For example, a step of 25 fires and a step of 15 does not.
     */
    private static final int SIDE_SCROLL_RANGE = 20;

    public static interface FennebexListItemTouchListenerDelegate {
        void onSingleTapUp(View _view, MotionEvent _event);

        void onDown(View _view, MotionEvent _event);

        void onScroll(View _view, MotionEvent _event);

        void onLongPress(View _view, MotionEvent _event);
    }

    private FennebexListItemTouchListenerDelegate m_Delegate;
    public FennebexListItemTouchProcessor(FennebexListItemTouchListenerDelegate _delegate) {
        m_Delegate = _delegate;
    }

    /**
     * The anonymous listener reads m_GestureDetector back, which works because callbacks only run
     * from onTouch, after this field is assigned.
     */
    private FennebexListItemGestureDetector m_GestureDetector = new FennebexListItemGestureDetector(new GestureDetector.OnGestureListener(){
        @Override
        public boolean onSingleTapUp(MotionEvent _e) {
            boolean handled = false;
            View targetView = m_GestureDetector.getTargetView();

            if (m_Delegate != null && targetView != null) {
                m_Delegate.onSingleTapUp(targetView, m_GestureDetector.getMotionEvent());
                handled = true;
            }

            return handled;
        }

        @Override
        public void onShowPress(MotionEvent _e) {
        }

        // The row that may still report a scroll, shared by onDown, onScroll and onLongPress; null
        // means no scroll is allowed.
        private View m_AllowScrollOnView = null;

        @Override
        public boolean onScroll(MotionEvent _e1, MotionEvent _e2, float _distanceX, float _distanceY) {
            boolean handled = false;
            _distanceX = Math.abs(_distanceX);

            View targetView = m_GestureDetector.getTargetView();
            // The identity check makes sure the scroll belongs to the row that received the down.
            // Clearing the field first means later steps of the same drag are not reported.
            if (targetView != null && m_Delegate != null &&
                    m_AllowScrollOnView == targetView && _distanceX > SIDE_SCROLL_RANGE) {
                m_AllowScrollOnView = null;
                m_Delegate.onScroll(targetView, m_GestureDetector.getMotionEvent());
                handled = true;
            }

            return handled;
        }

        @Override
        public void onLongPress(MotionEvent _e) {
            View targetView = m_GestureDetector.getTargetView();
            // A long press cancels any sideways scroll later in the same press.
            m_AllowScrollOnView = null;

            if (m_Delegate != null && targetView != null) {
                m_Delegate.onLongPress(targetView, m_GestureDetector.getMotionEvent());
            }
        }

        @Override
        public boolean onFling(MotionEvent _e1, MotionEvent _e2, float _velocityX, float _velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent _e) {
            boolean handled = false;

            View targetView = m_GestureDetector.getTargetView();
            // Without a delegate or view, onDown returns false, so onTouch reports the down as not
            // handled.
            if (m_Delegate != null && targetView != null) {
                m_AllowScrollOnView = targetView;
                m_Delegate.onDown(targetView, m_GestureDetector.getMotionEvent());
                handled = true;
            }

            return handled;
        }
    });

    /**
     * Matches the shape of View.OnTouchListener.onTouch, but the class does not implement that
     * interface, so callers must forward events here themselves.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return m_GestureDetector.onTouchEvent(v, event);
    }
}
