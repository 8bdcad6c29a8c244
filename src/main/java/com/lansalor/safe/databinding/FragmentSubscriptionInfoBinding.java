/*
 * Holds typed references to the eleven child views of the fragment_subscription_info layout, among
 * them a LinearLayout, a nested ConstraintLayout, a separator and several text views. Both inflate
 * overloads create the tree and hand its root to bind. bind finds each child by id in field order
 * and throws a NullPointerException naming the first id it cannot resolve. Otherwise it passes
 * everything, with the root cast to ConstraintLayout, to the private constructor. The finished
 * object holds no state beyond these final references.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

/**
 * The constructor is private and called only after every lookup succeeds, so no field here is ever
 * null.
 */
public final class FragmentSubscriptionInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The only LinearLayout child. Because of its declared type, bind fails with ClassCastException
   * if the layout puts another view class under this id.
   */
  @NonNull
  public final LinearLayout containerPlans;

  @NonNull
  public final ImageView subscriptionBack;

  @NonNull
  public final TextView subscriptionDaysLeft;

  /**
   * Found among the root's children, so it is a nested container distinct from the root returned
   * by getRoot.
   */
  @NonNull
  public final ConstraintLayout subscriptionInfoContainer;

  @NonNull
  public final TextView subscriptionInfoManagePlan;

  @NonNull
  public final TextView subscriptionNameTitle;

  @NonNull
  public final TextView subscriptionPlanName;

  /**
   * Declared as View, so any view class under this id satisfies the lookup.
   */
  @NonNull
  public final View subscriptionSeparator;

  @NonNull
  public final TextView subscriptionTitle;

  @NonNull
  public final TextView txtSubscriptionArloSafeDelivers;

  @NonNull
  public final TextView txtSubscriptionIncludedInYourPlan;

  private FragmentSubscriptionInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout containerPlans, @NonNull ImageView subscriptionBack,
      @NonNull TextView subscriptionDaysLeft,
      @NonNull ConstraintLayout subscriptionInfoContainer,
      @NonNull TextView subscriptionInfoManagePlan, @NonNull TextView subscriptionNameTitle,
      @NonNull TextView subscriptionPlanName, @NonNull View subscriptionSeparator,
      @NonNull TextView subscriptionTitle,
      @NonNull TextView txtSubscriptionArloSafeDelivers,
      @NonNull TextView txtSubscriptionIncludedInYourPlan) {
    this.rootView = rootView;
    this.containerPlans = containerPlans;
    this.subscriptionBack = subscriptionBack;
    this.subscriptionDaysLeft = subscriptionDaysLeft;
    this.subscriptionInfoContainer = subscriptionInfoContainer;
    this.subscriptionInfoManagePlan = subscriptionInfoManagePlan;
    this.subscriptionNameTitle = subscriptionNameTitle;
    this.subscriptionPlanName = subscriptionPlanName;
    this.subscriptionSeparator = subscriptionSeparator;
    this.subscriptionTitle = subscriptionTitle;
    this.txtSubscriptionArloSafeDelivers = txtSubscriptionArloSafeDelivers;
    this.txtSubscriptionIncludedInYourPlan = txtSubscriptionIncludedInYourPlan;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSubscriptionInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false); the root comes back detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSubscriptionInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params for the root. attachToRoot is false so
    // inflate returns the new root, which bind needs. addView below attaches it only on request,
    // and then only with a non-null parent.
    View root = inflater.inflate(R.layout.fragment_subscription_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSubscriptionInfoBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child view can be named in the exception.
    int id;
    // Eleven lookups run in field order and the first null ends the block. If subscriptionDaysLeft
    // and subscriptionPlanName are both absent, only the days-left id reaches the exception, since
    // it is checked third and the later lookups never happen.
    missingId: {
      id = R.id.container_plans;
      LinearLayout containerPlans = ViewBindings.findChildViewById(rootView, id);
      if (containerPlans == null) {
        break missingId;
      }

      id = R.id.subscription_back;
      ImageView subscriptionBack = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionBack == null) {
        break missingId;
      }

      id = R.id.subscription_days_left;
      TextView subscriptionDaysLeft = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionDaysLeft == null) {
        break missingId;
      }

      id = R.id.subscription_info_container;
      ConstraintLayout subscriptionInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionInfoContainer == null) {
        break missingId;
      }

      id = R.id.subscription_info_manage_plan;
      TextView subscriptionInfoManagePlan = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionInfoManagePlan == null) {
        break missingId;
      }

      id = R.id.subscription_name_title;
      TextView subscriptionNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionNameTitle == null) {
        break missingId;
      }

      id = R.id.subscription_plan_name;
      TextView subscriptionPlanName = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionPlanName == null) {
        break missingId;
      }

      id = R.id.subscription_separator;
      View subscriptionSeparator = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionSeparator == null) {
        break missingId;
      }

      id = R.id.subscription_title;
      TextView subscriptionTitle = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionTitle == null) {
        break missingId;
      }

      id = R.id.txt_subscription_arlo_safe_delivers;
      TextView txtSubscriptionArloSafeDelivers = ViewBindings.findChildViewById(rootView, id);
      if (txtSubscriptionArloSafeDelivers == null) {
        break missingId;
      }

      id = R.id.txt_subscription_included_in_your_plan;
      TextView txtSubscriptionIncludedInYourPlan = ViewBindings.findChildViewById(rootView, id);
      if (txtSubscriptionIncludedInYourPlan == null) {
        break missingId;
      }

      // Reached only when all eleven children were found; the cast requires the layout root to be
      // a ConstraintLayout.
      return new FragmentSubscriptionInfoBinding((ConstraintLayout) rootView, containerPlans,
          subscriptionBack, subscriptionDaysLeft, subscriptionInfoContainer,
          subscriptionInfoManagePlan, subscriptionNameTitle, subscriptionPlanName,
          subscriptionSeparator, subscriptionTitle, txtSubscriptionArloSafeDelivers,
          txtSubscriptionIncludedInYourPlan);
    }
    // A break is the only way here, so id is the unresolved child's id, rendered as a resource
    // name such as one ending in id/container_plans.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
