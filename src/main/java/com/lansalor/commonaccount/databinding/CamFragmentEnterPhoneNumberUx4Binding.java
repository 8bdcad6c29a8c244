/*
 * Binds the cam_fragment_enter_phone_number_ux4 layout to a button, an image and a
 * PhoneNumberInputView. A caller inflates through inflate or wraps an existing tree with bind;
 * both routes resolve every view in bind. A missing view aborts with a NullPointerException naming
 * its resource, so a returned instance holds no null field.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.util.phonenumber.PhoneNumberInputView;

public final class CamFragmentEnterPhoneNumberUx4Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionAddPhoneNumber;

  @NonNull
  public final ImageView camNavBarStep;

  @NonNull
  public final PhoneNumberInputView phoneNumberInput;

  /**
   * Only bind calls this, after all three lookups succeeded.
   */
  private CamFragmentEnterPhoneNumberUx4Binding(@NonNull RelativeLayout rootView,
      @NonNull Button actionAddPhoneNumber, @NonNull ImageView camNavBarStep,
      @NonNull PhoneNumberInputView phoneNumberInput) {
    this.rootView = rootView;
    this.actionAddPhoneNumber = actionAddPhoneNumber;
    this.camNavBarStep = camNavBarStep;
    this.phoneNumberInput = phoneNumberInput;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamFragmentEnterPhoneNumberUx4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamFragmentEnterPhoneNumberUx4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still yields layout params fitted to parent.
    // Manual attachment follows, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.cam_fragment_enter_phone_number_ux4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamFragmentEnterPhoneNumberUx4Binding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id so the failure path below can name the view that broke the
    // chain. Lookups stop at the first miss.
    missingId: {
      id = R.id.action_add_phone_number;
      Button actionAddPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (actionAddPhoneNumber == null) {
        break missingId;
      }

      id = R.id.cam_nav_bar_step;
      ImageView camNavBarStep = ViewBindings.findChildViewById(rootView, id);
      if (camNavBarStep == null) {
        break missingId;
      }

      id = R.id.phone_number_input;
      PhoneNumberInputView phoneNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberInput == null) {
        break missingId;
      }

      // Casting the root assumes the layout's top element is a RelativeLayout; any other root type
      // fails here with ClassCastException.
      return new CamFragmentEnterPhoneNumberUx4Binding((RelativeLayout) rootView,
          actionAddPhoneNumber, camNavBarStep, phoneNumberInput);
    }
    // Reached only through a break, with id set to the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
