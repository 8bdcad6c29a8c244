/*
 * Holds direct references to the three text views of the cam_account_management_menu layout under
 * a LinearLayout root. Both inflate overloads pass the newly inflated tree to bind. bind resolves
 * setUpPin, title_menu and verificaiton_pin in turn and either returns a binding with all three
 * set or throws, so no field is null on a returned instance.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamAccountManagementMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView setUpPin;

  @NonNull
  public final TextView titleMenu;

  @NonNull
  public final TextView verificaitonPin;

  private CamAccountManagementMenuBinding(@NonNull LinearLayout rootView,
      @NonNull TextView setUpPin, @NonNull TextView titleMenu, @NonNull TextView verificaitonPin) {
    this.rootView = rootView;
    this.setUpPin = setUpPin;
    this.titleMenu = titleMenu;
    this.verificaitonPin = verificaitonPin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamAccountManagementMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the returned root is detached and whoever
    // adds it supplies its layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamAccountManagementMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cam_account_management_menu, parent, false);
    // With attachToParent true the root is added as the parent's last child; with false the caller
    // must add getRoot() itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamAccountManagementMenuBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with the id that was not found.
    int id;
    missingId: {
      id = R.id.setUpPin;
      TextView setUpPin = ViewBindings.findChildViewById(rootView, id);
      if (setUpPin == null) {
        break missingId;
      }

      id = R.id.title_menu;
      TextView titleMenu = ViewBindings.findChildViewById(rootView, id);
      if (titleMenu == null) {
        break missingId;
      }

      // This is the last lookup, so reaching the return below means all three ids resolved.
      id = R.id.verificaiton_pin;
      TextView verificaitonPin = ViewBindings.findChildViewById(rootView, id);
      if (verificaitonPin == null) {
        break missingId;
      }

      return new CamAccountManagementMenuBinding((LinearLayout) rootView, setUpPin, titleMenu,
          verificaitonPin);
    }
    // Only reached through a break, when id still holds the resource of the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
