/*
 * Binds the cam_list_item_entry layout, a LinearLayout row of icons, texts, a progress bar, a
 * switch and nested frames, exposing each as a typed field. Both inflate overloads build the
 * layout and funnel into bind. bind looks up seventeen children one after another, tracking the
 * current id. Any absent child stops the sequence and raises a NullPointerException naming that
 * id. Once all are found, they are passed to the private constructor in lookup order and stay
 * fixed for the life of the binding.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

/**
 * All seventeen child fields are required: bind builds an instance only when each one is present,
 * so no field is ever null after construction.
 */
public final class CamListItemEntryBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView editPencil;

  @NonNull
  public final ProgressBar entryItemProgressBar;

  @NonNull
  public final ImageView listItemCheckmark;

  /**
   * The text fields are typed AppCompatTextView, so the view found under each id must be
   * assignable to that class. The cast happens on assignment of findChildViewById's result.
   */
  @NonNull
  public final AppCompatTextView listItemEntryDescription;

  @NonNull
  public final ImageView listItemEntryIcon;

  @NonNull
  public final ImageView listItemEntryRightIcon;

  @NonNull
  public final AppCompatTextView listItemEntrySummary;

  @NonNull
  public final ImageView listItemEntrySupportIcon;

  @NonNull
  public final AppCompatTextView listItemEntryText;

  @NonNull
  public final AppCompatTextView listItemEntryTitle;

  @NonNull
  public final ImageView listItemImageNext;

  /**
   * Typed as the AndroidX SwitchCompat, unlike the framework Switch used in the factor item
   * binding.
   */
  @NonNull
  public final SwitchCompat listItemSwitch;

  @NonNull
  public final LinearLayout listItemWidgetFrame;

  @NonNull
  public final LinearLayout listItemWidgetFrameBottom;

  @NonNull
  public final LinearLayout mainContentWrapper;

  @NonNull
  public final LinearLayout modeItemPencilLayout;

  @NonNull
  public final ImageView paddingHolder;

  /**
   * Private; arguments arrive in the same order bind looks the views up, and each is stored
   * unchanged.
   */
  private CamListItemEntryBinding(@NonNull LinearLayout rootView, @NonNull ImageView editPencil,
      @NonNull ProgressBar entryItemProgressBar, @NonNull ImageView listItemCheckmark,
      @NonNull AppCompatTextView listItemEntryDescription, @NonNull ImageView listItemEntryIcon,
      @NonNull ImageView listItemEntryRightIcon, @NonNull AppCompatTextView listItemEntrySummary,
      @NonNull ImageView listItemEntrySupportIcon, @NonNull AppCompatTextView listItemEntryText,
      @NonNull AppCompatTextView listItemEntryTitle, @NonNull ImageView listItemImageNext,
      @NonNull SwitchCompat listItemSwitch, @NonNull LinearLayout listItemWidgetFrame,
      @NonNull LinearLayout listItemWidgetFrameBottom, @NonNull LinearLayout mainContentWrapper,
      @NonNull LinearLayout modeItemPencilLayout, @NonNull ImageView paddingHolder) {
    this.rootView = rootView;
    this.editPencil = editPencil;
    this.entryItemProgressBar = entryItemProgressBar;
    this.listItemCheckmark = listItemCheckmark;
    this.listItemEntryDescription = listItemEntryDescription;
    this.listItemEntryIcon = listItemEntryIcon;
    this.listItemEntryRightIcon = listItemEntryRightIcon;
    this.listItemEntrySummary = listItemEntrySummary;
    this.listItemEntrySupportIcon = listItemEntrySupportIcon;
    this.listItemEntryText = listItemEntryText;
    this.listItemEntryTitle = listItemEntryTitle;
    this.listItemImageNext = listItemImageNext;
    this.listItemSwitch = listItemSwitch;
    this.listItemWidgetFrame = listItemWidgetFrame;
    this.listItemWidgetFrameBottom = listItemWidgetFrameBottom;
    this.mainContentWrapper = mainContentWrapper;
    this.modeItemPencilLayout = modeItemPencilLayout;
    this.paddingHolder = paddingHolder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamListItemEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root receives no container layout parameters and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamListItemEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that a given parent only provides layout parameters.
    View root = inflater.inflate(R.layout.cam_list_item_entry, parent, false);
    // A true flag requires a non-null parent, otherwise addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // Both inflate paths end here, so the same required-view checks apply however the layout was
    // created.
    return bind(root);
  }

  @NonNull
  public static CamListItemEntryBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so at a break it identifies the view that was not found.
    int id;
    // Any break skips the return and lands on the error path below this block.
    missingId: {
      // Lookups run in this fixed order, so when several views are absent, the first one in this
      // sequence is the one reported.
      id = R.id.editPencil;
      ImageView editPencil = ViewBindings.findChildViewById(rootView, id);
      if (editPencil == null) {
        break missingId;
      }

      id = R.id.entry_item_progress_bar;
      ProgressBar entryItemProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (entryItemProgressBar == null) {
        break missingId;
      }

      id = R.id.list_item_checkmark;
      ImageView listItemCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (listItemCheckmark == null) {
        break missingId;
      }

      id = R.id.list_item_entry_description;
      AppCompatTextView listItemEntryDescription = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryDescription == null) {
        break missingId;
      }

      id = R.id.list_item_entry_icon;
      ImageView listItemEntryIcon = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryIcon == null) {
        break missingId;
      }

      id = R.id.list_item_entry_right_icon;
      ImageView listItemEntryRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryRightIcon == null) {
        break missingId;
      }

      id = R.id.list_item_entry_summary;
      AppCompatTextView listItemEntrySummary = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntrySummary == null) {
        break missingId;
      }

      id = R.id.list_item_entry_support_icon;
      ImageView listItemEntrySupportIcon = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntrySupportIcon == null) {
        break missingId;
      }

      id = R.id.list_item_entry_text;
      AppCompatTextView listItemEntryText = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryText == null) {
        break missingId;
      }

      id = R.id.list_item_entry_title;
      AppCompatTextView listItemEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (listItemEntryTitle == null) {
        break missingId;
      }

      id = R.id.list_item_image_next;
      ImageView listItemImageNext = ViewBindings.findChildViewById(rootView, id);
      if (listItemImageNext == null) {
        break missingId;
      }

      id = R.id.list_item_switch;
      // The declared type drives the cast of the lookup result. A view with this id but an
      // unrelated class throws ClassCastException rather than breaking to the error path.
      SwitchCompat listItemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (listItemSwitch == null) {
        break missingId;
      }

      id = R.id.list_item_widget_frame;
      LinearLayout listItemWidgetFrame = ViewBindings.findChildViewById(rootView, id);
      if (listItemWidgetFrame == null) {
        break missingId;
      }

      id = R.id.list_item_widget_frame_bottom;
      LinearLayout listItemWidgetFrameBottom = ViewBindings.findChildViewById(rootView, id);
      if (listItemWidgetFrameBottom == null) {
        break missingId;
      }

      id = R.id.main_content_wrapper;
      LinearLayout mainContentWrapper = ViewBindings.findChildViewById(rootView, id);
      if (mainContentWrapper == null) {
        break missingId;
      }

      id = R.id.mode_item_pencil_layout;
      LinearLayout modeItemPencilLayout = ViewBindings.findChildViewById(rootView, id);
      if (modeItemPencilLayout == null) {
        break missingId;
      }

      id = R.id.padding_holder;
      ImageView paddingHolder = ViewBindings.findChildViewById(rootView, id);
      if (paddingHolder == null) {
        break missingId;
      }

      // Only reachable after all seventeen lookups succeed. The root is cast to LinearLayout, and
      // a root of another type throws ClassCastException.
      return new CamListItemEntryBinding((LinearLayout) rootView, editPencil, entryItemProgressBar,
          listItemCheckmark, listItemEntryDescription, listItemEntryIcon, listItemEntryRightIcon,
          listItemEntrySummary, listItemEntrySupportIcon, listItemEntryText, listItemEntryTitle,
          listItemImageNext, listItemSwitch, listItemWidgetFrame, listItemWidgetFrameBottom,
          mainContentWrapper, modeItemPencilLayout, paddingHolder);
    }
    // If padding_holder alone is missing, sixteen lookups succeed and the seventeenth breaks with
    // id still set to padding_holder. The message then ends with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is raised instead of returning null, so callers never receive a
    // partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
