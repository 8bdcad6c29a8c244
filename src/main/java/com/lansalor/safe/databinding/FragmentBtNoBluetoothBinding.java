/*
 * Binds the fragment_bt_no_bluetooth layout to typed fields. inflate builds the tree and passes
 * its root to bind, which finds eight child views by id, reuses the root as mainConstraint, and
 * constructs the binding. Both inflate forms end in bind, so every path applies the same
 * missing-id check and no partial binding is ever returned.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentBtNoBluetoothBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView imgCrashResponse;

  /**
   * The same object as rootView, because bind casts the root into this field instead of searching
   * for it.
   */
  @NonNull
  public final ConstraintLayout mainConstraint;

  /**
   * step1 and step2 are Material Components buttons, so bind needs a MaterialButton (or subclass)
   * under each of their ids.
   */
  @NonNull
  public final MaterialButton step1;

  @NonNull
  public final MaterialButton step2;

  @NonNull
  public final TextView textMySubscription;

  @NonNull
  public final TextView textStep1;

  @NonNull
  public final TextView textStep2;

  @NonNull
  public final TextView textTitle;

  private FragmentBtNoBluetoothBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeIcon, @NonNull ImageView imgCrashResponse,
      @NonNull ConstraintLayout mainConstraint, @NonNull MaterialButton step1,
      @NonNull MaterialButton step2, @NonNull TextView textMySubscription,
      @NonNull TextView textStep1, @NonNull TextView textStep2, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.imgCrashResponse = imgCrashResponse;
    this.mainConstraint = mainConstraint;
    this.step1 = step1;
    this.step2 = step2;
    this.textMySubscription = textMySubscription;
    this.textStep1 = textStep1;
    this.textStep2 = textStep2;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBtNoBluetoothBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attach, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent set to true needs a non-null parent, because the root is added to it by hand
   * after an inflation that never attaches.
   */
  @NonNull
  public static FragmentBtNoBluetoothBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_bt_no_bluetooth, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Walks the ids in order and breaks to the label at the first null, so id names that view for
   * the error message.
   */
  @NonNull
  public static FragmentBtNoBluetoothBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.close_icon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.img_crash_response;
      ImageView imgCrashResponse = ViewBindings.findChildViewById(rootView, id);
      if (imgCrashResponse == null) {
        break missingId;
      }

      // This field is the root view itself, so it is cast instead of searched, since
      // findChildViewById looks only at descendants of the root. The cast throws
      // ClassCastException before any later lookup if the root is not a ConstraintLayout.
      ConstraintLayout mainConstraint = (ConstraintLayout) rootView;

      id = R.id.step1;
      MaterialButton step1 = ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = R.id.step2;
      MaterialButton step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      id = R.id.text_my_subscription;
      TextView textMySubscription = ViewBindings.findChildViewById(rootView, id);
      if (textMySubscription == null) {
        break missingId;
      }

      id = R.id.text_step1;
      TextView textStep1 = ViewBindings.findChildViewById(rootView, id);
      if (textStep1 == null) {
        break missingId;
      }

      id = R.id.text_step2;
      TextView textStep2 = ViewBindings.findChildViewById(rootView, id);
      if (textStep2 == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new FragmentBtNoBluetoothBinding((ConstraintLayout) rootView, closeIcon,
          imgCrashResponse, mainConstraint, step1, step2, textMySubscription, textStep1, textStep2,
          textTitle);
    }
    // Example: a layout without text_step2 passes six lookups, then id holds R.id.text_step2, and
    // getResourceName turns it into the qualified name placed after the message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
