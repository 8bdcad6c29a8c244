/*
 * Binds the developer menu dialog under a ConstraintLayout root. It holds cancel and OK buttons,
 * an environment row with a label and a spinner, a separator and a share-logs button. bind looks
 * up the seven children one after another and stops at the first absent one, so later IDs go
 * unchecked. When all are found it builds an instance whose public fields are final. The inflate
 * overloads only create the tree, optionally attach it, and hand it to bind.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

/**
 * View Binding class for the developer menu dialog
 * (R.layout.dialog_developer_menu).
 */
public final class DialogDeveloperMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton dialogButtonCancel;

  @NonNull
  public final AppCompatButton dialogButtonOk;

  @NonNull
  public final LinearLayout environment;

  @NonNull
  public final AppCompatTextView environmentLabel;

  @NonNull
  public final Spinner environmentSpinner;

  /**
   * The field is typed as plain View, so any view class with this ID satisfies the lookup.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final Button shareLogs;

  /**
   * bind passes the views by position. Swapping two arguments of the same type, such as the two
   * AppCompatButtons, would still compile but bind the wrong views.
   */
  private DialogDeveloperMenuBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton dialogButtonCancel, @NonNull AppCompatButton dialogButtonOk,
      @NonNull LinearLayout environment, @NonNull AppCompatTextView environmentLabel,
      @NonNull Spinner environmentSpinner, @NonNull View separator, @NonNull Button shareLogs) {
    this.rootView = rootView;
    this.dialogButtonCancel = dialogButtonCancel;
    this.dialogButtonOk = dialogButtonOk;
    this.environment = environment;
    this.environmentLabel = environmentLabel;
    this.environmentSpinner = environmentSpinner;
    this.separator = separator;
    this.shareLogs = shareLogs;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeveloperMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to supply layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeveloperMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_developer_menu, parent, false);
    if (attachToParent) {
      // The inflater was asked not to attach, so attaching happens here. With attachToParent true,
      // parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeveloperMenuBinding bind(@NonNull View rootView) {
    // Looks up each required child in order; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.dialog_button_cancel;
      // The result is assigned to an AppCompatButton. A view of another class under this ID throws
      // ClassCastException here instead of taking the missing-view path.
      AppCompatButton dialogButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonCancel == null) {
        break missingId;
      }

      id = R.id.dialog_button_ok;
      AppCompatButton dialogButtonOk = ViewBindings.findChildViewById(rootView, id);
      if (dialogButtonOk == null) {
        break missingId;
      }

      id = R.id.environment;
      LinearLayout environment = ViewBindings.findChildViewById(rootView, id);
      if (environment == null) {
        break missingId;
      }

      id = R.id.environment_label;
      AppCompatTextView environmentLabel = ViewBindings.findChildViewById(rootView, id);
      if (environmentLabel == null) {
        break missingId;
      }

      id = R.id.environment_spinner;
      // A view that is not a Spinner under environment_spinner also fails with ClassCastException
      // at this assignment.
      Spinner environmentSpinner = ViewBindings.findChildViewById(rootView, id);
      if (environmentSpinner == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.shareLogs;
      Button shareLogs = ViewBindings.findChildViewById(rootView, id);
      if (shareLogs == null) {
        break missingId;
      }

      // This runs only after all seven lookups succeed. The root cast still requires a
      // ConstraintLayout.
      return new DialogDeveloperMenuBinding((ConstraintLayout) rootView, dialogButtonCancel,
          dialogButtonOk, environment, environmentLabel, environmentSpinner, separator, shareLogs);
    }
    // For example, if every view through environment_spinner exists but separator does not, id is
    // R.id.separator and shareLogs is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
