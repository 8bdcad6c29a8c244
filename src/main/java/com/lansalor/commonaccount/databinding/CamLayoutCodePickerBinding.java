/*
 * Binds the country-code picker layout, whose root view is exposed both through getRoot and as
 * countryCodeHolder. bind takes that root as the holder directly and then searches it for nine
 * required children in a fixed order. If any child is missing, bind throws naming the first such
 * id; otherwise the private constructor stores every reference in a final field. Both inflate
 * overloads end in bind, so each path performs the same checks.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

public final class CamLayoutCodePickerBinding implements ViewBinding {
  /**
   * rootView and countryCodeHolder refer to the same object, so changes made through either field
   * show in the other.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout countryCodeHolder;

  /**
   * Declared as a plain View, so any view class under this id passes the lookup without a cast
   * failure.
   */
  @NonNull
  public final View dividerCountryPicker;

  @NonNull
  public final ImageView imageFlag;

  @NonNull
  public final ImageView imageViewArrow;

  @NonNull
  public final LinearLayout linearFlagBorder;

  @NonNull
  public final LinearLayout linearFlagHolder;

  @NonNull
  public final LinearLayout llCountryPicker;

  @NonNull
  public final RelativeLayout rlClickConsumer;

  @NonNull
  public final TextView textViewSelectedCountry;

  @NonNull
  public final TextView tvFloatingPhoneNumberHint;

  /**
   * Private, so bind is the only caller. bind passes the root twice, once as rootView and once as
   * countryCodeHolder.
   */
  private CamLayoutCodePickerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout countryCodeHolder, @NonNull View dividerCountryPicker,
      @NonNull ImageView imageFlag, @NonNull ImageView imageViewArrow,
      @NonNull LinearLayout linearFlagBorder, @NonNull LinearLayout linearFlagHolder,
      @NonNull LinearLayout llCountryPicker, @NonNull RelativeLayout rlClickConsumer,
      @NonNull TextView textViewSelectedCountry, @NonNull TextView tvFloatingPhoneNumberHint) {
    this.rootView = rootView;
    this.countryCodeHolder = countryCodeHolder;
    this.dividerCountryPicker = dividerCountryPicker;
    this.imageFlag = imageFlag;
    this.imageViewArrow = imageViewArrow;
    this.linearFlagBorder = linearFlagBorder;
    this.linearFlagHolder = linearFlagHolder;
    this.llCountryPicker = llCountryPicker;
    this.rlClickConsumer = rlClickConsumer;
    this.textViewSelectedCountry = textViewSelectedCountry;
    this.tvFloatingPhoneNumberHint = tvFloatingPhoneNumberHint;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamLayoutCodePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamLayoutCodePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; attaching is done separately so that bind always
    // gets the inflated root.
    View root = inflater.inflate(R.layout.cam_layout_code_picker, parent, false);
    // parent must be non-null when this flag is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamLayoutCodePickerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // As in the other bindings, id is set before each search, so on a break it names the missing
    // child. If image_flag is absent, for example, id equals R.id.image_flag when the block exits.
    missingId: {
      // The holder is the root itself rather than a lookup, so it needs no null check and never
      // sets id. This cast runs first, so a root that is not a RelativeLayout throws
      // ClassCastException before any child is searched.
      RelativeLayout countryCodeHolder = (RelativeLayout) rootView;

      id = R.id.divider_country_picker;
      // findChildViewById looks only among the views below rootView and never at rootView itself,
      // which is why the holder above is taken directly instead of by id.
      View dividerCountryPicker = ViewBindings.findChildViewById(rootView, id);
      if (dividerCountryPicker == null) {
        break missingId;
      }

      id = R.id.image_flag;
      ImageView imageFlag = ViewBindings.findChildViewById(rootView, id);
      if (imageFlag == null) {
        break missingId;
      }

      id = R.id.imageView_arrow;
      ImageView imageViewArrow = ViewBindings.findChildViewById(rootView, id);
      if (imageViewArrow == null) {
        break missingId;
      }

      id = R.id.linear_flag_border;
      LinearLayout linearFlagBorder = ViewBindings.findChildViewById(rootView, id);
      if (linearFlagBorder == null) {
        break missingId;
      }

      id = R.id.linear_flag_holder;
      LinearLayout linearFlagHolder = ViewBindings.findChildViewById(rootView, id);
      if (linearFlagHolder == null) {
        break missingId;
      }

      id = R.id.ll_country_picker;
      LinearLayout llCountryPicker = ViewBindings.findChildViewById(rootView, id);
      if (llCountryPicker == null) {
        break missingId;
      }

      id = R.id.rlClickConsumer;
      RelativeLayout rlClickConsumer = ViewBindings.findChildViewById(rootView, id);
      if (rlClickConsumer == null) {
        break missingId;
      }

      id = R.id.textView_selectedCountry;
      TextView textViewSelectedCountry = ViewBindings.findChildViewById(rootView, id);
      if (textViewSelectedCountry == null) {
        break missingId;
      }

      id = R.id.tv_floating_phone_number_hint;
      TextView tvFloatingPhoneNumberHint = ViewBindings.findChildViewById(rootView, id);
      if (tvFloatingPhoneNumberHint == null) {
        break missingId;
      }

      // Reached after all nine child lookups succeed.
      return new CamLayoutCodePickerBinding((RelativeLayout) rootView, countryCodeHolder,
          dividerCountryPicker, imageFlag, imageViewArrow, linearFlagBorder, linearFlagHolder,
          llCountryPicker, rlClickConsumer, textViewSelectedCountry, tvFloatingPhoneNumberHint);
    }
    // getResourceName converts the missing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
