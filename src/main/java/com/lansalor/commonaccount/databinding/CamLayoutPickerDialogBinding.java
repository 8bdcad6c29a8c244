/*
 * Binds the picker dialog layout: a search field, a RecyclerView list, a no-result text, a title
 * and a plain view. bind looks up the five required children in a fixed order and either builds
 * the binding or throws naming the first absent id. Both inflate overloads inflate the layout's
 * own root and hand it to bind, so the same checks apply on every path.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamLayoutPickerDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText editTextSearch;

  /**
   * Only the reference is held here; this class sets no adapter or layout manager on the list.
   */
  @NonNull
  public final RecyclerView recyclerCountryDialog;

  @NonNull
  public final TextView textViewNoresult;

  @NonNull
  public final TextView textViewTitle;

  /**
   * Typed as plain View, so any view class with this id is accepted.
   */
  @NonNull
  public final View view;

  private CamLayoutPickerDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText editTextSearch, @NonNull RecyclerView recyclerCountryDialog,
      @NonNull TextView textViewNoresult, @NonNull TextView textViewTitle, @NonNull View view) {
    this.rootView = rootView;
    this.editTextSearch = editTextSearch;
    this.recyclerCountryDialog = recyclerCountryDialog;
    this.textViewNoresult = textViewNoresult;
    this.textViewTitle = textViewTitle;
    this.view = view;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamLayoutPickerDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamLayoutPickerDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the returned view is the layout root that bind expects;
    // attaching happens below.
    View root = inflater.inflate(R.layout.cam_layout_picker_dialog, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every lookup writes id first, so a break leaves id naming the child that was not found. Checks
   * run in field order: if both textView_title and view are absent, only textView_title is
   * reported.
   */
  @NonNull
  public static CamLayoutPickerDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.editText_search;
      EditText editTextSearch = ViewBindings.findChildViewById(rootView, id);
      if (editTextSearch == null) {
        break missingId;
      }

      id = R.id.recycler_countryDialog;
      RecyclerView recyclerCountryDialog = ViewBindings.findChildViewById(rootView, id);
      if (recyclerCountryDialog == null) {
        break missingId;
      }

      id = R.id.textView_noresult;
      TextView textViewNoresult = ViewBindings.findChildViewById(rootView, id);
      if (textViewNoresult == null) {
        break missingId;
      }

      id = R.id.textView_title;
      TextView textViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewTitle == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Reached when all five children exist; the RelativeLayout cast of the root is the last
      // thing that can fail.
      return new CamLayoutPickerDialogBinding((RelativeLayout) rootView, editTextSearch,
          recyclerCountryDialog, textViewNoresult, textViewTitle, view);
    }
    // Turns the missing int id into its resource name so the exception text identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
