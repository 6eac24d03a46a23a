/*
 * Base activity for screens whose layout carries a NavigationBar view. The final onCreate inflates
 * the subclass layout, looks up the bar, optionally installs a back arrow wired to onBackPressed,
 * sets a title when the subclass asks for Title, and then hands over to setupInnerContentView.
 * Every bar helper checks the bar reference for null, so a layout without the bar id makes them do
 * nothing. Back presses flow through closeActivity, which finishes the activity by default.
 */
package com.fennebex.api.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.fennebex.api.R;
import com.fennebex.api.widgets.NavigationBar;

public abstract class ActivityWithNavigationBar extends Activity
{

    /**
     * Set once in setupContentView from the popup_navigation_bar id; stays null when the layout
     * has no such view, which is why each helper below tests it.
     */
    private NavigationBar m_NavigationBar;

    /**
     * Default left-button listener. It goes through onBackPressed rather than calling finish, so a
     * subclass overriding onBackPressed or closeActivity changes what the arrow does too.
     */
    private View.OnClickListener m_PopupLeftOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View _v)
        {
            onBackPressed();
        }
    };

    /**
     * Final to keep the order fixed: the layout must be set before the bar lookup, and
     * setupInnerContentView runs last so subclass setup sees the bar already configured.
     */
    @Override
    protected final void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);
        setContentView(getLayoutResourceId());
        setupContentView();
    }

    private void setupContentView()
    {
        m_NavigationBar = (NavigationBar) findViewById(R.id.popup_navigation_bar);
        if (useDefaultBackButton() == true)
        {
            setLeftNavBarButton(m_PopupLeftOnClickListener, R.drawable.popover_back_arrow, R.string.action_back);
        }

        // Logo and any other value leave the centre untouched; only Title writes text. A null
        // return from getPopupNavigationCenterType throws NullPointerException at the switch.
        EPopupNavigationCenterType popupNavigationCenterType = getPopupNavigationCenterType();
        switch (popupNavigationCenterType)
        {
            case Logo:
                break;
            case Title:
                setNavigationBarTitle(getPopupTitleId());
                break;
            default:
                break;
        }

        setupInnerContentView();
    }

    @Override
    protected void onNewIntent(Intent _intent)
    {
        super.onNewIntent(_intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Applied on every resume, so hardware volume keys adjust the media stream whenever this
        // screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    protected abstract int getLayoutResourceId();

    protected int getNavigationBarColor()
    {
        return 0;
    }

    protected abstract EPopupNavigationCenterType getPopupNavigationCenterType();

    protected abstract boolean useDefaultBackButton();

    protected abstract void setupInnerContentView();

    protected abstract int getPopupTitleId();

    /**
     * Configures the button and then makes it visible, so a subclass needs no separate visibility
     * call; with no bar nothing happens.
     */
    protected void setLeftNavBarButton(View.OnClickListener _onClickListener, int _resourceId, int _titleResourceId)
    {
        if (m_NavigationBar != null)
        {
            m_NavigationBar.getLeftImageButton().setUpButton(_onClickListener, _resourceId, _titleResourceId);
            setLeftNavBarButtonVisible(true);
        }
    }

    protected void setRightNavBarButton(View.OnClickListener _onClickListener, int _resourceId, int _titleResourceId)
    {
        if (m_NavigationBar != null)
        {
            m_NavigationBar.getRightImageButton().setUpButton(_onClickListener, _resourceId, _titleResourceId);
            setRightNavBarButtonVisible(true);
        }
    }

    protected void setLeftNavBarButtonVisible(boolean _visibility)
    {
        if (m_NavigationBar != null)
        {
            m_NavigationBar.setLeftFennebexButtonVisibility(_visibility);
        }
    }

    protected void setRightNavBarButtonVisible(boolean _visibility)
    {
        if (m_NavigationBar != null)
        {
            m_NavigationBar.setRightFennebexButtonVisibility(_visibility);
        }
    }

    protected void setLeftNavBarButtonEnabled(boolean _enabled)
    {
        if (m_NavigationBar != null)
        {
            m_NavigationBar.getLeftImageButton().setEnabled(_enabled);
        }
    }

    protected void setRightNavBarButtonEnabled(boolean _enabled)
    {
        if (m_NavigationBar != null)
        {
            m_NavigationBar.getRightImageButton().setEnabled(_enabled);
        }
    }

    protected void setNavigationBarTitle(String _title)
    {
        if (m_NavigationBar != null)
        {
            m_NavigationBar.setNavBarTitle(_title);
        }
    }

    protected void setNavigationBarTitle(int _titleResourceId)
    {
        if (m_NavigationBar != null)
        {
            m_NavigationBar.setNavBarTitle(_titleResourceId);
        }
    }

    protected final View getNavigationBarRightButtonView()
    {
        // Returns null when there is no bar, so callers must handle null.
        return (m_NavigationBar != null) ? m_NavigationBar.getRightImageButton().getView() : null;
    }

    @Override
    public void onBackPressed()
    {
        closeActivity();
    }

    protected void closeActivity()
    {
        finish();
    }

    public final void finishNoAnimation()
    {
        // Passing 0, 0 after finish turns off the exit transition that finish set up.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Chooses what setupContentView puts in the middle of the bar; only Title leads to a call to
     * getPopupTitleId.
     */
    protected enum EPopupNavigationCenterType
    {
        Title, Logo
    }
}
