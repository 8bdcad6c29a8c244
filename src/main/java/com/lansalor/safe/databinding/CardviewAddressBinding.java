package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

/**
 * View Binding class for the address row layout
 * (R.layout.cardview_address).
 */
public final class CardviewAddressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView addressName;

  private CardviewAddressBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView addressName) {
    this.rootView = rootView;
    this.addressName = addressName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardviewAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardviewAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached. Passing parent still lets the root's layout params be built for
    // it.
    View root = inflater.inflate(R.layout.cardview_address, parent, false);
    if (attachToParent) {
      // attachToParent = true needs a non-null parent, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardviewAddressBinding bind(@NonNull View rootView) {
    int id = R.id.address_name;
    TextView addressName = ViewBindings.findChildViewById(rootView, id);
    // A layout without address_name fails here, with the resource name in the message.
    if (addressName == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The layout's root must be a ConstraintLayout, or the cast throws ClassCastException.
    return new CardviewAddressBinding((ConstraintLayout) rootView, addressName);
  }
}
