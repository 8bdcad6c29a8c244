/*
 * Binds the fragment_member_offline layout to final references for its description and title
 * TextViews and an AppCompatButton. inflate builds the tree and hands it to bind, which checks the
 * three ids in order and either returns a holder or throws a NullPointerException naming the first
 * missing view.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;

public final class FragmentMemberOfflineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView memberOfflineDescription;

  @NonNull
  public final AppCompatButton memberOfflineOkayButton;

  @NonNull
  public final TextView memberOfflineTitle;

  /**
   * Private, so its only caller is bind, after all three lookups have returned non-null.
   */
  private FragmentMemberOfflineBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView memberOfflineDescription,
      @NonNull AppCompatButton memberOfflineOkayButton, @NonNull TextView memberOfflineTitle) {
    this.rootView = rootView;
    this.memberOfflineDescription = memberOfflineDescription;
    this.memberOfflineOkayButton = memberOfflineOkayButton;
    this.memberOfflineTitle = memberOfflineTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMemberOfflineBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_* attributes do not become layout params, and the view
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMemberOfflineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the next step, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_member_offline, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMemberOfflineBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // The first null of the three lookups breaks out with id still at that view. For example, a
    // missing okay button gives R.id.member_offline_okay_button, and the title is then never
    // looked up.
    missingId: {
      id = R.id.member_offline_description;
      TextView memberOfflineDescription = ViewBindings.findChildViewById(rootView, id);
      if (memberOfflineDescription == null) {
        break missingId;
      }

      id = R.id.member_offline_okay_button;
      AppCompatButton memberOfflineOkayButton = ViewBindings.findChildViewById(rootView, id);
      if (memberOfflineOkayButton == null) {
        break missingId;
      }

      id = R.id.member_offline_title;
      TextView memberOfflineTitle = ViewBindings.findChildViewById(rootView, id);
      if (memberOfflineTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout and throws ClassCastException
      // otherwise.
      return new FragmentMemberOfflineBinding((ConstraintLayout) rootView,
          memberOfflineDescription, memberOfflineOkayButton, memberOfflineTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
