/*
 * Wraps the views of the cam_list_factor_item layout so callers reach each child through a typed
 * field instead of repeated lookups. Either inflate method builds the layout and hands its root to
 * bind, which finds every required child by id in a fixed order. If any child is absent, bind
 * stops at the first gap and throws with that id's resource name. Otherwise it returns a binding
 * whose fields never change afterward.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

/**
 * Every public field is final and filled only through bind, so a constructed instance never holds
 * a null view.
 */
public final class CamListFactorItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView appTypeHeader;

  @NonNull
  public final LinearLayout appTypeHeaderLayout;

  @NonNull
  public final TextView item;

  @NonNull
  public final TextView itemPrimary;

  @NonNull
  public final LinearLayout llTextView;

  @NonNull
  public final LinearLayout mainLayout;

  /**
   * Refers to the same object as the root view, because bind casts the root into this field rather
   * than searching for it.
   */
  @NonNull
  public final RelativeLayout parentView;

  @NonNull
  public final TextView primaryFactor;

  @NonNull
  public final TextView removeFactor;

  @NonNull
  public final RadioButton selectItem;

  @NonNull
  public final RadioButton selectItemTryAnother;

  @NonNull
  public final Switch setPrimary;

  /**
   * Private so that bind stays the one way to build an instance, and only after all lookups have
   * succeeded.
   */
  private CamListFactorItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView appTypeHeader, @NonNull LinearLayout appTypeHeaderLayout,
      @NonNull TextView item, @NonNull TextView itemPrimary, @NonNull LinearLayout llTextView,
      @NonNull LinearLayout mainLayout, @NonNull RelativeLayout parentView,
      @NonNull TextView primaryFactor, @NonNull TextView removeFactor,
      @NonNull RadioButton selectItem, @NonNull RadioButton selectItemTryAnother,
      @NonNull Switch setPrimary) {
    this.rootView = rootView;
    this.appTypeHeader = appTypeHeader;
    this.appTypeHeaderLayout = appTypeHeaderLayout;
    this.item = item;
    this.itemPrimary = itemPrimary;
    this.llTextView = llTextView;
    this.mainLayout = mainLayout;
    this.parentView = parentView;
    this.primaryFactor = primaryFactor;
    this.removeFactor = removeFactor;
    this.selectItem = selectItem;
    this.selectItemTryAnother = selectItemTryAnother;
    this.setPrimary = setPrimary;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamListFactorItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamListFactorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout parameters without attaching the view.
    // Attachment happens on the next step, and only when requested.
    View root = inflater.inflate(R.layout.cam_list_factor_item, parent, false);
    // When this flag is true, parent must not be null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamListFactorItemBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the view that was not
    // found.
    int id;
    // Each break jumps past the return to the error path. Falling through to the return means
    // every lookup found its view.
    missingId: {
      id = R.id.app_type_header;
      TextView appTypeHeader = ViewBindings.findChildViewById(rootView, id);
      if (appTypeHeader == null) {
        break missingId;
      }

      id = R.id.app_type_header_layout;
      LinearLayout appTypeHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (appTypeHeaderLayout == null) {
        break missingId;
      }

      id = R.id.item;
      TextView item = ViewBindings.findChildViewById(rootView, id);
      if (item == null) {
        break missingId;
      }

      id = R.id.item_primary;
      TextView itemPrimary = ViewBindings.findChildViewById(rootView, id);
      if (itemPrimary == null) {
        break missingId;
      }

      id = R.id.llTextView;
      LinearLayout llTextView = ViewBindings.findChildViewById(rootView, id);
      if (llTextView == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // The root itself fills this field, because findChildViewById searches only below the root.
      // A root of another type throws ClassCastException here.
      RelativeLayout parentView = (RelativeLayout) rootView;

      id = R.id.primary_factor;
      TextView primaryFactor = ViewBindings.findChildViewById(rootView, id);
      if (primaryFactor == null) {
        break missingId;
      }

      id = R.id.remove_factor;
      TextView removeFactor = ViewBindings.findChildViewById(rootView, id);
      if (removeFactor == null) {
        break missingId;
      }

      id = R.id.select_item;
      RadioButton selectItem = ViewBindings.findChildViewById(rootView, id);
      if (selectItem == null) {
        break missingId;
      }

      id = R.id.select_item_try_another;
      RadioButton selectItemTryAnother = ViewBindings.findChildViewById(rootView, id);
      if (selectItemTryAnother == null) {
        break missingId;
      }

      id = R.id.set_primary;
      Switch setPrimary = ViewBindings.findChildViewById(rootView, id);
      if (setPrimary == null) {
        break missingId;
      }

      // Reached only when all eleven lookups have found their views. The root is cast again for
      // the private root field.
      return new CamListFactorItemBinding((RelativeLayout) rootView, appTypeHeader,
          appTypeHeaderLayout, item, itemPrimary, llTextView, mainLayout, parentView,
          primaryFactor, removeFactor, selectItem, selectItemTryAnother, setPrimary);
    }
    // Turns the failing id into its full resource name. For example, if the first eight lookups
    // succeed and select_item is missing, the message names select_item rather than giving a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
