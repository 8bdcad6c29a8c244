/*
 * Binds the fragment_detecting_a_crash layout to typed public fields: a title, four text lines,
 * four checkmark images, a terms-of-use text and one button. inflate creates the tree and
 * delegates to bind, or callers give bind a tree they already have. bind either returns an
 * instance holding all eleven views or throws, naming the first id it could not find.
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

public final class FragmentDetectingACrashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonGotIt;

  /**
   * The checkmark and text fields are declared alphabetically (first, fourth, second, third), not
   * in reading order. Code that walks them in sequence must arrange them itself.
   */
  @NonNull
  public final ImageView checkmarkFirst;

  @NonNull
  public final ImageView checkmarkFourth;

  @NonNull
  public final ImageView checkmarkSecond;

  @NonNull
  public final ImageView checkmarkThird;

  @NonNull
  public final TextView termsOfUse;

  @NonNull
  public final TextView textFirst;

  @NonNull
  public final TextView textFourth;

  @NonNull
  public final TextView textSecond;

  @NonNull
  public final TextView textThird;

  @NonNull
  public final TextView titleDetectACrash;

  /**
   * Private, so instances exist only after bind has found all eleven views.
   */
  private FragmentDetectingACrashBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton buttonGotIt, @NonNull ImageView checkmarkFirst,
      @NonNull ImageView checkmarkFourth, @NonNull ImageView checkmarkSecond,
      @NonNull ImageView checkmarkThird, @NonNull TextView termsOfUse, @NonNull TextView textFirst,
      @NonNull TextView textFourth, @NonNull TextView textSecond, @NonNull TextView textThird,
      @NonNull TextView titleDetectACrash) {
    this.rootView = rootView;
    this.buttonGotIt = buttonGotIt;
    this.checkmarkFirst = checkmarkFirst;
    this.checkmarkFourth = checkmarkFourth;
    this.checkmarkSecond = checkmarkSecond;
    this.checkmarkThird = checkmarkThird;
    this.termsOfUse = termsOfUse;
    this.textFirst = textFirst;
    this.textFourth = textFourth;
    this.textSecond = textSecond;
    this.textThird = textThird;
    this.titleDetectACrash = titleDetectACrash;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDetectingACrashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDetectingACrashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the returned view is this layout's root, which bind needs,
    // rather than the parent. attachToParent true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_detecting_a_crash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDetectingACrashBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error below.
    int id;
    // Lookups follow field order and stop at the first null, so only the earliest missing id is
    // reported. For example, if checkmark_third and text_first are both absent, the error names
    // checkmark_third.
    missingId: {
      id = R.id.button_got_it;
      AppCompatButton buttonGotIt = ViewBindings.findChildViewById(rootView, id);
      if (buttonGotIt == null) {
        break missingId;
      }

      id = R.id.checkmark_first;
      ImageView checkmarkFirst = ViewBindings.findChildViewById(rootView, id);
      if (checkmarkFirst == null) {
        break missingId;
      }

      id = R.id.checkmark_fourth;
      ImageView checkmarkFourth = ViewBindings.findChildViewById(rootView, id);
      if (checkmarkFourth == null) {
        break missingId;
      }

      id = R.id.checkmark_second;
      ImageView checkmarkSecond = ViewBindings.findChildViewById(rootView, id);
      if (checkmarkSecond == null) {
        break missingId;
      }

      id = R.id.checkmark_third;
      ImageView checkmarkThird = ViewBindings.findChildViewById(rootView, id);
      if (checkmarkThird == null) {
        break missingId;
      }

      id = R.id.terms_of_use;
      TextView termsOfUse = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUse == null) {
        break missingId;
      }

      id = R.id.text_first;
      TextView textFirst = ViewBindings.findChildViewById(rootView, id);
      if (textFirst == null) {
        break missingId;
      }

      id = R.id.text_fourth;
      TextView textFourth = ViewBindings.findChildViewById(rootView, id);
      if (textFourth == null) {
        break missingId;
      }

      id = R.id.text_second;
      TextView textSecond = ViewBindings.findChildViewById(rootView, id);
      if (textSecond == null) {
        break missingId;
      }

      id = R.id.text_third;
      TextView textThird = ViewBindings.findChildViewById(rootView, id);
      if (textThird == null) {
        break missingId;
      }

      id = R.id.title_detect_a_crash;
      TextView titleDetectACrash = ViewBindings.findChildViewById(rootView, id);
      if (titleDetectACrash == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null, so every @NonNull field of the
      // binding is set to a real view.
      return new FragmentDetectingACrashBinding((ConstraintLayout) rootView, buttonGotIt,
          checkmarkFirst, checkmarkFourth, checkmarkSecond, checkmarkThird, termsOfUse, textFirst,
          textFourth, textSecond, textThird, titleDetectACrash);
    }
    // After a break, id holds the failing lookup's id, and getResourceName turns it into the
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps a partly filled binding from ever reaching callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
