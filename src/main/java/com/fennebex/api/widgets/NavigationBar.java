/*
 * Inflates the navigation_bar layout into itself and keeps references to its root, title, logo and
 * two image buttons. The buttons are wrapped in BarImageButton, so callers set the image, click
 * handler, description, visibility and enabled state without touching the raw view. The title and
 * the logo share one slot: setting a title hides the logo, and a logo is shown only while the
 * title is not visible. On a configuration change, the root's height is reloaded from the
 * dimension resource.
 */
package com.fennebex.api.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennebex.api.R;

/**
 * Custom navigation bar with a title or logo and left and right image buttons.
 */
public class NavigationBar extends RelativeLayout {

    private View m_NavBarView;
    private View m_NavBarRoot;

    private BarImageButton m_RightImageButton;
    private BarImageButton m_LeftImageButton;

    private TextView m_TitleTextView;
    private ImageView m_Logo;

    /**
     * An inner class so it can reach the enclosing bar's context; the private constructor means
     * only the bar creates these wrappers.
     */
    public class BarImageButton {
        private ImageButton m_InnerButton;

        private BarImageButton(ImageButton _imageButton) {
            m_InnerButton = _imageButton;
        }

        public void setVisibility(int _visibility) {
            m_InnerButton.setVisibility(_visibility);
        }

        public View getView() {
            return m_InnerButton;
        }

        public int getVisibility() {
            return m_InnerButton.getVisibility();
        }

        /**
         * The title resource becomes the button's content description for accessibility, and that
         * step is skipped when no context is available.
         */
        public void setUpButton(OnClickListener _onClickListener, int _drawableResource, int _titleResource) {
            m_InnerButton.setImageResource(_drawableResource);
            m_InnerButton.setOnClickListener(_onClickListener);

            Context context = NavigationBar.this.getContext();
            if (context != null) {
                m_InnerButton.setContentDescription(context.getString(_titleResource));
            }
        }

        public void setEnabled(boolean _enabled) {
            // Does nothing when the wrapped button is null, which happens if the inflated layout
            // had no matching id.
            if (m_InnerButton != null) {
                m_InnerButton.setEnabled(_enabled);
            }
        }
    }

    public BarImageButton getRightImageButton() {
        return m_RightImageButton;
    }

    public BarImageButton getLeftImageButton() {
        return m_LeftImageButton;
    }

    public NavigationBar(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);

        // With attachToRoot true, inflate returns the root passed in, so m_NavBarView is this bar
        // itself, and the lookups below search the inflated children.
        m_NavBarView = LayoutInflater.from(_context).inflate(
                R.layout.navigation_bar, this, true);

        ImageButton rightImageButton = (ImageButton) m_NavBarView.findViewById(R.id.nav_bar_right_button);
        ImageButton leftImageButton = (ImageButton) m_NavBarView.findViewById(R.id.nav_bar_left_button);
        m_TitleTextView = (TextView) m_NavBarView.findViewById(R.id.nav_bar_title_text);
        m_Logo = (ImageView) m_NavBarView.findViewById(R.id.nav_bar_logo_image);

        m_NavBarRoot = m_NavBarView.findViewById(R.id.nav_bar_root);
        m_RightImageButton = new BarImageButton(rightImageButton);
        m_LeftImageButton = new BarImageButton(leftImageButton);
    }

    public void setNavBarTitle(int _resourceId) {
        String title = getResources().getString(_resourceId);
        setNavBarTitle(title);
    }

    public void setNavBarTitle(String _titleText) {
        m_TitleTextView.setText(_titleText);
        // INVISIBLE rather than GONE keeps the logo's space reserved in the layout.
        m_Logo.setVisibility(INVISIBLE);
        m_TitleTextView.setVisibility(VISIBLE);
    }

    public void setNavigationBarColor(int _color) {
        m_NavBarRoot.setBackgroundColor(_color);
    }

    public void setRightFennebexButtonVisibility(boolean _visible) {
        // Hidden buttons stay INVISIBLE, not GONE, so they keep their space and the rest of the
        // bar does not shift.
        m_RightImageButton.setVisibility(_visible ? VISIBLE : INVISIBLE);
    }

    public void setLeftFennebexButtonVisibility(boolean _visible) {
        m_LeftImageButton.setVisibility(_visible ? VISIBLE : INVISIBLE);
    }

    public void setForegroundImage(Drawable _image) {
        // Null images are ignored. Nothing in this class hides the title again, so after
        // setNavBarTitle the logo stays hidden unless a caller changes the view returned by
        // getTitleTextView.
        if (_image != null && m_TitleTextView.getVisibility() != VISIBLE) {
            m_Logo.setImageDrawable(_image);
            m_Logo.setVisibility(VISIBLE);
        }
    }

    public TextView getTitleTextView()
    {
        return m_TitleTextView;
    }

    @Override
    protected void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);

        ViewGroup.LayoutParams params = m_NavBarRoot.getLayoutParams();
        // The dimension is read again because its value can differ per configuration, such as
        // orientation.
        params.height = getResources().getDimensionPixelSize(
                R.dimen.navigation_bar_height);
        m_NavBarRoot.setLayoutParams(params);
    }
}
