/*
 * Binds the fragment_create_pin layout's title, description, logo image, continue button and four
 * EditText fields to typed public fields. inflate builds the tree and hands it to bind, or callers
 * give bind a tree they already have. bind either returns an instance holding all eight views or
 * throws, naming the first id it could not find.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentCreatePinBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arloLogo;

  @NonNull
  public final AppCompatButton buttonContinue;

  /**
   * The four input fields are declared alphabetically (four, one, three, two), not in entry order,
   * so code that walks them in sequence must arrange them itself.
   */
  @NonNull
  public final EditText fieldInputFour;

  @NonNull
  public final EditText fieldInputOne;

  @NonNull
  public final EditText fieldInputThree;

  @NonNull
  public final EditText fieldInputTwo;

  @NonNull
  public final TextView textDescription;

  @NonNull
  public final TextView textTitle;

  /**
   * Private: only bind creates instances, and only after it has found every argument.
   */
  private FragmentCreatePinBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arloLogo,
      @NonNull AppCompatButton buttonContinue, @NonNull EditText fieldInputFour,
      @NonNull EditText fieldInputOne, @NonNull EditText fieldInputThree,
      @NonNull EditText fieldInputTwo, @NonNull TextView textDescription,
      @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.arloLogo = arloLogo;
    this.buttonContinue = buttonContinue;
    this.fieldInputFour = fieldInputFour;
    this.fieldInputOne = fieldInputOne;
    this.fieldInputThree = fieldInputThree;
    this.fieldInputTwo = fieldInputTwo;
    this.textDescription = textDescription;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreatePinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreatePinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns this layout's root rather than the
    // parent. Attaching happens below, and attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.fragment_create_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreatePinBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error below.
    int id;
    // Lookups go in field order and stop at the first null, so only the earliest missing id is
    // reported. For example, button_continue is named over text_title when both are absent.
    missingId: {
      id = R.id.arlo_logo;
      ImageView arloLogo = ViewBindings.findChildViewById(rootView, id);
      if (arloLogo == null) {
        break missingId;
      }

      id = R.id.button_continue;
      AppCompatButton buttonContinue = ViewBindings.findChildViewById(rootView, id);
      if (buttonContinue == null) {
        break missingId;
      }

      id = R.id.field_input_four;
      EditText fieldInputFour = ViewBindings.findChildViewById(rootView, id);
      if (fieldInputFour == null) {
        break missingId;
      }

      id = R.id.field_input_one;
      EditText fieldInputOne = ViewBindings.findChildViewById(rootView, id);
      if (fieldInputOne == null) {
        break missingId;
      }

      id = R.id.field_input_three;
      EditText fieldInputThree = ViewBindings.findChildViewById(rootView, id);
      if (fieldInputThree == null) {
        break missingId;
      }

      id = R.id.field_input_two;
      EditText fieldInputTwo = ViewBindings.findChildViewById(rootView, id);
      if (fieldInputTwo == null) {
        break missingId;
      }

      id = R.id.text_description;
      TextView textDescription = ViewBindings.findChildViewById(rootView, id);
      if (textDescription == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new FragmentCreatePinBinding((ConstraintLayout) rootView, arloLogo, buttonContinue,
          fieldInputFour, fieldInputOne, fieldInputThree, fieldInputTwo, textDescription,
          textTitle);
    }
    // After a break, id holds the failing lookup's id, and getResourceName expands it to the
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps any partly filled binding from reaching callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
