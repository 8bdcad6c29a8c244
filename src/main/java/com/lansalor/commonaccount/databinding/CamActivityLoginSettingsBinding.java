/*
 * Connects the login-settings layout to four typed views. inflate builds the tree and calls bind,
 * which finds each view by id below the root, throws on the first one that is missing, and
 * otherwise builds the instance through the private constructor.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamActivityLoginSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final SwitchCompat disableTouchId;

  @NonNull
  public final View facebookTouchidSettingDivider;

  @NonNull
  public final ListView loginSettingsMenu;

  @NonNull
  public final RelativeLayout touchIdSetting;

  private CamActivityLoginSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull SwitchCompat disableTouchId, @NonNull View facebookTouchidSettingDivider,
      @NonNull ListView loginSettingsMenu, @NonNull RelativeLayout touchIdSetting) {
    this.rootView = rootView;
    this.disableTouchId = disableTouchId;
    this.facebookTouchidSettingDivider = facebookTouchidSettingDivider;
    this.loginSettingsMenu = loginSettingsMenu;
    this.touchIdSetting = touchIdSetting;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamActivityLoginSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamActivityLoginSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds the root to parent only if attachToParent is true;
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.cam_activity_login_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamActivityLoginSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Checks run in this order: disable_touch_id, the divider, loginSettingsMenu,
    // touch_id_setting. If the list and the divider are both missing, id ends as the divider's,
    // the earlier of the two.
    missingId: {
      id = R.id.disable_touch_id;
      SwitchCompat disableTouchId = ViewBindings.findChildViewById(rootView, id);
      if (disableTouchId == null) {
        break missingId;
      }

      id = R.id.facebook_touchid_setting_divider;
      // Typed as plain View, so any view class under this id is accepted; only its absence fails.
      View facebookTouchidSettingDivider = ViewBindings.findChildViewById(rootView, id);
      if (facebookTouchidSettingDivider == null) {
        break missingId;
      }

      id = R.id.loginSettingsMenu;
      ListView loginSettingsMenu = ViewBindings.findChildViewById(rootView, id);
      if (loginSettingsMenu == null) {
        break missingId;
      }

      id = R.id.touch_id_setting;
      RelativeLayout touchIdSetting = ViewBindings.findChildViewById(rootView, id);
      if (touchIdSetting == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new CamActivityLoginSettingsBinding((RelativeLayout) rootView, disableTouchId,
          facebookTouchidSettingDivider, loginSettingsMenu, touchIdSetting);
    }
    // Builds the message from the resource name of whichever id ended the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
