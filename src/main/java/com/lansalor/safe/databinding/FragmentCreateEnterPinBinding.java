/*
 * Binds the views of the fragment_create_enter_pin layout to typed public fields, so callers reach
 * them without their own id lookups. Callers either inflate the layout through one of the two
 * inflate methods, which hand the new tree to bind, or pass a tree they already have straight to
 * bind. bind resolves every required child in a fixed order. It then either builds an instance
 * holding all of them or throws, naming the first id it could not find. A built instance only
 * keeps references; it holds no other state and does nothing to the views itself.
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
import com.lansalor.safe.ui.KeypadButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

/**
 * Implementing ViewBinding makes getRoot the single hook that generic code uses to obtain the
 * inflated tree. Every field is set once by the private constructor and never reassigned.
 */
public final class FragmentCreateEnterPinBinding implements ViewBinding {
  /**
   * The tree's top view, kept private and exposed only through getRoot. bind fills it with the
   * view it was given, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView enterPinDescription;

  @NonNull
  public final TextView enterPinTitle;

  /**
   * The four EditText entry fields are held separately and declared in alphabetical order (four,
   * one, three, two). Code that needs them in sequence must order them itself.
   */
  @NonNull
  public final EditText fieldInputFour;

  @NonNull
  public final EditText fieldInputOne;

  @NonNull
  public final EditText fieldInputThree;

  @NonNull
  public final EditText fieldInputTwo;

  /**
   * Eleven KeypadButton fields follow, the back key and ten digit keys, likewise declared
   * alphabetically rather than in numeric order.
   */
  @NonNull
  public final KeypadButton keypadBack;

  @NonNull
  public final KeypadButton keypadEight;

  @NonNull
  public final KeypadButton keypadFive;

  @NonNull
  public final KeypadButton keypadFour;

  @NonNull
  public final KeypadButton keypadNine;

  @NonNull
  public final KeypadButton keypadOne;

  @NonNull
  public final KeypadButton keypadSeven;

  @NonNull
  public final KeypadButton keypadSix;

  @NonNull
  public final KeypadButton keypadThree;

  @NonNull
  public final KeypadButton keypadTwo;

  @NonNull
  public final KeypadButton keypadZero;

  @NonNull
  public final AppCompatButton modalButton;

  @NonNull
  public final TextView modalDescription;

  @NonNull
  public final ConstraintLayout modalOverlay;

  @NonNull
  public final TextView modalTitle;

  /**
   * Refers to the same view as rootView, because bind passes the root itself for both. getRoot()
   * and parentContainer are therefore interchangeable.
   */
  @NonNull
  public final ConstraintLayout parentContainer;

  @NonNull
  public final CircularProgressIndicator timeLeftIndicator;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found in the tree. The constructor itself does no checks.
   */
  private FragmentCreateEnterPinBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeIcon, @NonNull TextView enterPinDescription,
      @NonNull TextView enterPinTitle, @NonNull EditText fieldInputFour,
      @NonNull EditText fieldInputOne, @NonNull EditText fieldInputThree,
      @NonNull EditText fieldInputTwo, @NonNull KeypadButton keypadBack,
      @NonNull KeypadButton keypadEight, @NonNull KeypadButton keypadFive,
      @NonNull KeypadButton keypadFour, @NonNull KeypadButton keypadNine,
      @NonNull KeypadButton keypadOne, @NonNull KeypadButton keypadSeven,
      @NonNull KeypadButton keypadSix, @NonNull KeypadButton keypadThree,
      @NonNull KeypadButton keypadTwo, @NonNull KeypadButton keypadZero,
      @NonNull AppCompatButton modalButton, @NonNull TextView modalDescription,
      @NonNull ConstraintLayout modalOverlay, @NonNull TextView modalTitle,
      @NonNull ConstraintLayout parentContainer,
      @NonNull CircularProgressIndicator timeLeftIndicator) {
    this.rootView = rootView;
    this.closeIcon = closeIcon;
    this.enterPinDescription = enterPinDescription;
    this.enterPinTitle = enterPinTitle;
    this.fieldInputFour = fieldInputFour;
    this.fieldInputOne = fieldInputOne;
    this.fieldInputThree = fieldInputThree;
    this.fieldInputTwo = fieldInputTwo;
    this.keypadBack = keypadBack;
    this.keypadEight = keypadEight;
    this.keypadFive = keypadFive;
    this.keypadFour = keypadFour;
    this.keypadNine = keypadNine;
    this.keypadOne = keypadOne;
    this.keypadSeven = keypadSeven;
    this.keypadSix = keypadSix;
    this.keypadThree = keypadThree;
    this.keypadTwo = keypadTwo;
    this.keypadZero = keypadZero;
    this.modalButton = modalButton;
    this.modalDescription = modalDescription;
    this.modalOverlay = modalOverlay;
    this.modalTitle = modalTitle;
    this.parentContainer = parentContainer;
    this.timeLeftIndicator = timeLeftIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCreateEnterPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateEnterPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it. attachToRoot stays
    // false so the inflater returns this layout's root, which bind needs, rather than the parent.
    View root = inflater.inflate(R.layout.fragment_create_enter_pin, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCreateEnterPinBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error below.
    int id;
    // Lookups run in field order and stop at the first miss, so the error names only the earliest
    // missing id in that order. For example, if keypad_five and modal_title are both absent, the
    // message names keypad_five.
    missingId: {
      id = R.id.close_icon;
      // findChildViewById searches the root's descendants, not the root itself, and returns null
      // rather than throwing when the id is absent. That null drives each break.
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.enter_pin_description;
      TextView enterPinDescription = ViewBindings.findChildViewById(rootView, id);
      if (enterPinDescription == null) {
        break missingId;
      }

      id = R.id.enter_pin_title;
      TextView enterPinTitle = ViewBindings.findChildViewById(rootView, id);
      if (enterPinTitle == null) {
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

      id = R.id.keypad_back;
      KeypadButton keypadBack = ViewBindings.findChildViewById(rootView, id);
      if (keypadBack == null) {
        break missingId;
      }

      id = R.id.keypad_eight;
      KeypadButton keypadEight = ViewBindings.findChildViewById(rootView, id);
      if (keypadEight == null) {
        break missingId;
      }

      id = R.id.keypad_five;
      KeypadButton keypadFive = ViewBindings.findChildViewById(rootView, id);
      if (keypadFive == null) {
        break missingId;
      }

      id = R.id.keypad_four;
      KeypadButton keypadFour = ViewBindings.findChildViewById(rootView, id);
      if (keypadFour == null) {
        break missingId;
      }

      id = R.id.keypad_nine;
      KeypadButton keypadNine = ViewBindings.findChildViewById(rootView, id);
      if (keypadNine == null) {
        break missingId;
      }

      id = R.id.keypad_one;
      KeypadButton keypadOne = ViewBindings.findChildViewById(rootView, id);
      if (keypadOne == null) {
        break missingId;
      }

      id = R.id.keypad_seven;
      KeypadButton keypadSeven = ViewBindings.findChildViewById(rootView, id);
      if (keypadSeven == null) {
        break missingId;
      }

      id = R.id.keypad_six;
      KeypadButton keypadSix = ViewBindings.findChildViewById(rootView, id);
      if (keypadSix == null) {
        break missingId;
      }

      id = R.id.keypad_three;
      KeypadButton keypadThree = ViewBindings.findChildViewById(rootView, id);
      if (keypadThree == null) {
        break missingId;
      }

      id = R.id.keypad_two;
      KeypadButton keypadTwo = ViewBindings.findChildViewById(rootView, id);
      if (keypadTwo == null) {
        break missingId;
      }

      id = R.id.keypad_zero;
      KeypadButton keypadZero = ViewBindings.findChildViewById(rootView, id);
      if (keypadZero == null) {
        break missingId;
      }

      id = R.id.modal_button;
      AppCompatButton modalButton = ViewBindings.findChildViewById(rootView, id);
      if (modalButton == null) {
        break missingId;
      }

      id = R.id.modal_description;
      TextView modalDescription = ViewBindings.findChildViewById(rootView, id);
      if (modalDescription == null) {
        break missingId;
      }

      id = R.id.modal_overlay;
      ConstraintLayout modalOverlay = ViewBindings.findChildViewById(rootView, id);
      if (modalOverlay == null) {
        break missingId;
      }

      id = R.id.modal_title;
      TextView modalTitle = ViewBindings.findChildViewById(rootView, id);
      if (modalTitle == null) {
        break missingId;
      }

      // No lookup is made for the container; the root is reused as parentContainer. id still holds
      // modal_title here, which does not matter because the next step reassigns it before any
      // further break.
      ConstraintLayout parentContainer = (ConstraintLayout) rootView;

      id = R.id.time_left_indicator;
      CircularProgressIndicator timeLeftIndicator = ViewBindings.findChildViewById(rootView, id);
      if (timeLeftIndicator == null) {
        break missingId;
      }

      // Reached only when all 23 child lookups returned non-null, so every @NonNull field of the
      // new binding refers to a real view.
      return new FragmentCreateEnterPinBinding((ConstraintLayout) rootView, closeIcon,
          enterPinDescription, enterPinTitle, fieldInputFour, fieldInputOne, fieldInputThree,
          fieldInputTwo, keypadBack, keypadEight, keypadFive, keypadFour, keypadNine, keypadOne,
          keypadSeven, keypadSix, keypadThree, keypadTwo, keypadZero, modalButton, modalDescription,
          modalOverlay, modalTitle, parentContainer, timeLeftIndicator);
    }
    // Runs only after a break, with id holding the failing lookup's id. getResourceName turns it
    // into the full package:type/entry name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
