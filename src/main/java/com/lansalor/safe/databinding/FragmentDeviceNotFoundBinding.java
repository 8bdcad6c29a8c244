/*
 * Binds the fragment_device_not_found layout to typed references: the root ConstraintLayout, two
 * MaterialButtons, an AppCompatButton, an ImageView and four TextViews. inflate creates the view
 * tree and passes it to bind. bind checks eight ids in a fixed order and throws a
 * NullPointerException naming the first one it cannot find. When all are present, bind builds the
 * binding through the private constructor, so every final field is non-null.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentDeviceNotFoundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound as a TextView despite its name, so only TextView methods are available without a cast.
   */
  @NonNull
  public final TextView btnNeedHelp;

  @NonNull
  public final AppCompatButton buttonTryAgain;

  @NonNull
  public final ImageView closeIcon;

  /**
   * Both step fields are MaterialButton, unlike buttonTryAgain, which is an AppCompatButton;
   * bind's lookups enforce these exact types.
   */
  @NonNull
  public final MaterialButton step1;

  @NonNull
  public final MaterialButton step2;

  @NonNull
  public final TextView textStep1;

  @NonNull
  public final TextView textStep2;

  @NonNull
  public final TextView textTitle;

  /**
   * Private; bind is the sole caller and passes views only after all eight lookups succeeded.
   */
  private FragmentDeviceNotFoundBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnNeedHelp, @NonNull AppCompatButton buttonTryAgain,
      @NonNull ImageView closeIcon, @NonNull MaterialButton step1, @NonNull MaterialButton step2,
      @NonNull TextView textStep1, @NonNull TextView textStep2, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.btnNeedHelp = btnNeedHelp;
    this.buttonTryAgain = buttonTryAgain;
    this.closeIcon = closeIcon;
    this.step1 = step1;
    this.step2 = step2;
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
  public static FragmentDeviceNotFoundBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no LayoutParams from a parent; the caller must add it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceNotFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is not left to the inflater; the addView call below does it, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_device_not_found, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceNotFoundBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each lookup so that a break exits with the failing id; if step1 and
    // text_title are both missing, step1 is reported because it is checked fourth and the block
    // stops there.
    missingId: {
      id = R.id.btn_need_help;
      TextView btnNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (btnNeedHelp == null) {
        break missingId;
      }

      id = R.id.button_try_again;
      AppCompatButton buttonTryAgain = ViewBindings.findChildViewById(rootView, id);
      if (buttonTryAgain == null) {
        break missingId;
      }

      id = R.id.close_icon;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.step1;
      // The generic lookup is cast to MaterialButton on assignment, so a view of another class
      // under step1 throws ClassCastException rather than reaching the null check.
      MaterialButton step1 = ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = R.id.step2;
      MaterialButton step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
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

      // rootView is cast to ConstraintLayout here, so a root of any other class throws
      // ClassCastException even though all children were found.
      return new FragmentDeviceNotFoundBinding((ConstraintLayout) rootView, btnNeedHelp,
          buttonTryAgain, closeIcon, step1, step2, textStep1, textStep2, textTitle);
    }
    // Only a break reaches this line; the id is turned into its package:id/name string for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
