/*
 * Positions the dial pad's children in cells of a grid. The two-argument constructor reads the
 * column and row counts from the widthDivisor and heightDivisor attributes; the other constructors
 * use the defaults. Each layout pass divides the given bounds by those counts and measures every
 * child at exactly one cell. It then places each child by its view id. Cell positions are fixed to
 * three columns and five rows, so the divisors change only the cell size. Children with any other
 * id are measured but never positioned.
 */
package com.fennebex.api.activity.dial;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fennebex.api.R;

/**
 * Lays out the dial pad keys and the contact, call and erase buttons in a
 * fixed grid, sized from the width and height divisors.
 */
public class FrameLayoutForDialpad extends FrameLayout {
    /**
     * Used when no divisor attribute is given, and by the one- and three-argument constructors,
     * which never read attributes: the three columns and five rows of the grid.
     */
    private static final int DefaultWidthDivisor = 3;
    private static final int DefaultHeightDivisor = 5;

    /**
     * Number of equal parts the width is split into to get the cell width; a zero here makes the
     * division in onLayout throw ArithmeticException, and the same holds for the height count
     * below.
     */
    private int mChildCountInWidth;
    private int mChildCountInHeight;

    public FrameLayoutForDialpad(Context _context) {
        super(_context);

        init(_context, DefaultWidthDivisor, DefaultHeightDivisor);
    }

    public FrameLayoutForDialpad(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);

        TypedArray valueArray;
        int widthDivisor;
        int heightDivisor;

        // The attributes come from the AutoExtendView styleable; a missing attribute falls back to
        // the default, and recycle must come only after both reads.
        valueArray = _context.obtainStyledAttributes(_attrs, R.styleable.AutoExtendView);
        widthDivisor = valueArray.getInt(R.styleable.AutoExtendView_widthDivisor, DefaultWidthDivisor);
        heightDivisor = valueArray.getInt(R.styleable.AutoExtendView_heightDivisor, DefaultHeightDivisor);
        valueArray.recycle();

        init(_context, widthDivisor, heightDivisor);
    }

    public FrameLayoutForDialpad(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);

        init(_context, DefaultWidthDivisor, DefaultHeightDivisor);
    }

    private void init(Context _context, int _widthDivisor, int _heightDivisor) {
        mChildCountInWidth = _widthDivisor;
        mChildCountInHeight = _heightDivisor;
    }

    @Override
    protected void onLayout(boolean _changed, int _l, int _t, int _r, int _b) {
        // Bounds arrive in parent coordinates, so only the differences matter: a 300 by 500 area
        // with the default divisors gives 100 by 100 cells.
        int parentWidth = _r - _l;
        int parentHeight = _b - _t;

        // Integer division drops the remainder: a width of 301 gives cells 100 wide, and the right
        // column, which ends at parentWidth, spans 200 to 301 and takes the extra pixel.
        int childWidth = parentWidth / mChildCountInWidth;
        int childHeight = parentHeight / mChildCountInHeight;
        // EXACTLY forces every child to the cell size whatever its own layout params ask for;
        // measuring happens here, in layout, right before each child is placed.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            childView.measure(childWidthSpec, childHeightSpec);

            int viewID = childView.getId();

            // Each branch maps one id to a cell: column c spans childWidth * c to childWidth * (c
            // + 1) and row r spans childHeight * r to childHeight * (r + 1).
            if (viewID == R.id.DialPopupDialNumberOne) {
                childView.layout(0, 0, childWidth, childHeight);
            } else if (viewID == R.id.DialPopupDialNumberTwo) {
                childView.layout(childWidth, 0, childWidth * 2, childHeight);
            } else if (viewID == R.id.DialPopupDialNumberThree) {
                // The right column ends at parentWidth rather than childWidth * 3, so any width
                // remainder is absorbed here instead of leaving a gap.
                childView.layout(childWidth * 2, 0, parentWidth, childHeight);
            } else if (viewID == R.id.DialPopupDialNumberFour) {
                childView.layout(0, childHeight * 1, childWidth * 1, childHeight * 2);
            } else if (viewID == R.id.DialPopupDialNumberFive) {
                childView.layout(childWidth, childHeight * 1, childWidth * 2, childHeight * 2);
            } else if (viewID == R.id.DialPopupDialNumberSix) {
                childView.layout(childWidth * 2, childHeight * 1, parentWidth, childHeight * 2);
            } else if (viewID == R.id.DialPopupDialNumberSeven) {
                childView.layout(0, childHeight * 2, childWidth, childHeight * 3);
            } else if (viewID == R.id.DialPopupDialNumberEight) {
                childView.layout(childWidth, childHeight * 2, childWidth * 2, childHeight * 3);
            } else if (viewID == R.id.DialPopupDialNumberNine) {
                childView.layout(childWidth * 2, childHeight * 2, parentWidth, childHeight * 3);
            } else if (viewID == R.id.DialPopupDialNumberStar) {
                childView.layout(0, childHeight * 3, childWidth, childHeight * 4);
            } else if (viewID == R.id.DialPopupDialNumberZero) {
                childView.layout(childWidth, childHeight * 3, childWidth * 2, childHeight * 4);
            } else if (viewID == R.id.DialPopupDialNumberPound) {
                childView.layout(childWidth * 2, childHeight * 3, parentWidth, childHeight * 4);
            } else if (viewID == R.id.DialPopupContactButton) {
                // The bottom row ends at parentHeight, so it absorbs the height remainder the same
                // way the right column does for the width.
                childView.layout(0, childHeight * 4, childWidth, parentHeight);
            } else if (viewID == R.id.DialPopupCallView) {
                childView.layout(childWidth, childHeight * 4, childWidth * 2, parentHeight);
            } else if (viewID == R.id.DialPopupEraseButton) {
                childView.layout(childWidth * 2, childHeight * 4, parentWidth, parentHeight);
            }
        }
    }
}
