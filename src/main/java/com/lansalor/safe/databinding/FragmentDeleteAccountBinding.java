/*
 * Binds the fragment_delete_account layout to typed public fields: a back icon, cancel and
 * confirm-delete buttons, four text views, and email and password inputs. Callers inflate through
 * inflate, which passes the new tree to bind, or call bind on a tree they already have. bind
 * returns an instance only if all eight views exist, and otherwise throws naming the first one
 * missing.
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

public final class FragmentDeleteAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView accountBack;

  @NonNull
  public final AppCompatButton cancel;

  @NonNull
  public final AppCompatButton confirmDelete;

  @NonNull
  public final TextView confirmPasswordDescription;

  @NonNull
  public final TextView description;

  /**
   * The two inputs are plain EditText references. The binding neither reads nor stores their text,
   * so their contents live only in the views.
   */
  @NonNull
  public final EditText emailTextInput;

  @NonNull
  public final EditText passwordTextInput;

  @NonNull
  public final TextView title;

  /**
   * Private, so only bind creates instances, and only after finding every view.
   */
  private FragmentDeleteAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView accountBack, @NonNull AppCompatButton cancel,
      @NonNull AppCompatButton confirmDelete, @NonNull TextView confirmPasswordDescription,
      @NonNull TextView description, @NonNull EditText emailTextInput,
      @NonNull EditText passwordTextInput, @NonNull TextView title) {
    this.rootView = rootView;
    this.accountBack = accountBack;
    this.cancel = cancel;
    this.confirmDelete = confirmDelete;
    this.confirmPasswordDescription = confirmPasswordDescription;
    this.description = description;
    this.emailTextInput = emailTextInput;
    this.passwordTextInput = passwordTextInput;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflater's return value as this layout's root rather than the
    // parent. addView below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteAccountBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.account_back;
      ImageView accountBack = ViewBindings.findChildViewById(rootView, id);
      if (accountBack == null) {
        break missingId;
      }

      // Generic ids such as cancel, description and title are resolved only within this root's
      // subtree, so views with the same ids outside it are not picked up.
      id = R.id.cancel;
      AppCompatButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirm_delete;
      AppCompatButton confirmDelete = ViewBindings.findChildViewById(rootView, id);
      if (confirmDelete == null) {
        break missingId;
      }

      id = R.id.confirm_password_description;
      TextView confirmPasswordDescription = ViewBindings.findChildViewById(rootView, id);
      if (confirmPasswordDescription == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.email_text_input;
      EditText emailTextInput = ViewBindings.findChildViewById(rootView, id);
      if (emailTextInput == null) {
        break missingId;
      }

      id = R.id.password_text_input;
      EditText passwordTextInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInput == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only if all eight lookups succeeded; the cast throws ClassCastException when the
      // root is not a ConstraintLayout.
      return new FragmentDeleteAccountBinding((ConstraintLayout) rootView, accountBack, cancel,
          confirmDelete, confirmPasswordDescription, description, emailTextInput,
          passwordTextInput, title);
    }
    // Runs after a break, with id set to the first missing view's id. getResourceName expands it
    // to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no partly bound instance reaches callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
