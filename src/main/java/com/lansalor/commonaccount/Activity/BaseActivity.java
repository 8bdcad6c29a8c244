package com.lansalor.commonaccount.Activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.presentation.extensions.snackbar.SnackbarExtensionsKt;
import com.lansalor.commonaccount.singleton.PreferenceManager;
import com.lansalor.commonaccount.util.AttrUtil;
import com.lansalor.commonaccount.util.LanguageHelper;
import com.lansalor.commonaccount.util.Util;

/**
 * Base of the account screens: the theme CommonAccountManager picks, the account language, the
 * activity stack that logout clears, the action bar with the screen title, and fragments shown in
 * the layout's fragment_container.
 */
public class BaseActivity extends AppCompatActivity {

    protected CommonAccountManager cam;
    protected PreferenceManager preferenceManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes resources load in the account language before any view
        // is created.
        super.attachBaseContext(LanguageHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        cam = CommonAccountManager.getInstance();
        // The theme must be set before super.onCreate and setContentView, or the window and views
        // keep the default theme.
        setTheme(cam.getTheme());
        super.onCreate(savedInstanceState);
        preferenceManager = PreferenceManager.getInstance(getApplicationContext());
        // A resource boolean, so it can differ by device configuration.
        if (getResources().getBoolean(R.bool.cam_portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Registered so logout can finish every account screen. onDestroy removes it again, so
        // finished screens do not linger in the stack.
        Util.addActivityIntoStack(this);
    }

    @Override
    protected void onDestroy() {
        Util.removeThisActivity(this);
        super.onDestroy();
    }

    /**
     * Shows the title in the action bar's custom view (cam_actionbar_layout, whose add, edit and
     * help icons stay hidden until a screen shows them).
     */
    public void setActionBarTitle(String title, boolean isBackEnabled) {
        // Each call sets a new custom view, so the add, edit and help icons are hidden again for
        // every screen.
        ActionBar actionBar = showCustomActionBar(R.layout.cam_actionbar_layout, title, isBackEnabled);
        if (actionBar != null) {
            View customView = actionBar.getCustomView();
            customView.findViewById(R.id.cam_two_step_add).setVisibility(View.GONE);
            customView.findViewById(R.id.cam_two_step_edit).setVisibility(View.GONE);
            customView.findViewById(R.id.cam_two_step_help).setVisibility(View.GONE);
        }
    }

    /**
     * Like setActionBarTitle, with the title-only bar (cam_actionbar_icon_layout); the back arrow is
     * shown as the up indicator when isIconVisible is true.
     */
    protected void setActionBarTitleWithIcon(String title, boolean isBackEnabled, boolean isIconVisible) {
        ActionBar actionBar = showCustomActionBar(R.layout.cam_actionbar_icon_layout, title, isBackEnabled);
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(isIconVisible);
        }
    }

    /**
     * Returns null when the theme has no action bar, so callers must check before using it.
     */
    private ActionBar showCustomActionBar(int layout, String title, boolean isBackEnabled) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(layout);
            actionBar.setDisplayHomeAsUpEnabled(isBackEnabled);
            ((TextView) actionBar.getCustomView().findViewById(R.id.cam_actionbar_title)).setText(title);
        }
        return actionBar;
    }

    /**
     * Shows or hides the action bar.
     */
    public void enableDisableActionBar(boolean isVisible) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isVisible) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Status bar colour of the UX 4.0 screens.
     */
    protected void setUX4StatusBar() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cam_ux_4_0_header_color));
    }

    /**
     * Status bar colour of the UX 4.0 login screen, which has no action bar.
     */
    protected void setUX4StatusBarForLogin() {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.cam_ux_4_0_background_start_color));
    }

    protected void hideSoftKeyboard() {
        // Without a focused view there is no window token, and nothing is hidden.
        if (getCurrentFocus() != null) {
            Util.hideSoftKeyboard(this, getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Replaces what the layout's fragment_container shows.
     */
    protected void openFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        // This commits even after state has been saved. The change may then be lost if the
        // activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    protected void showInSnackbar(View view, String textToShow) {
        // Colours come from theme attributes, so the snackbar follows the theme that
        // CommonAccountManager picked.
        SnackbarExtensionsKt.showSnackbar(view, textToShow,
                AttrUtil.getResourceFromAttr(this, R.attr.cam_snack_bar_background),
                AttrUtil.getResourceFromAttr(this, R.attr.cam_snack_bar_text_color));
    }
}
