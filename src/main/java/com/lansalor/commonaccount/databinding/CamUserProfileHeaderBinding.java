/*
 * Binds the cam_user_profile_header layout, a LinearLayout root with a name TextView and a round
 * profile picture, to typed fields. inflate creates the root and, if asked, adds it to the parent
 * before passing it to bind. bind finds both children by ID, so it also works on a root inflated
 * elsewhere, and throws on the first one absent.
 */
package com.lansalor.commonaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.commonaccount.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CamUserProfileHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView profileName;

  @NonNull
  public final CircleImageView profilePicture;

  private CamUserProfileHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView profileName, @NonNull CircleImageView profilePicture) {
    this.rootView = rootView;
    this.profileName = profileName;
    this.profilePicture = profilePicture;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamUserProfileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamUserProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attaching happens by addView below, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.cam_user_profile_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamUserProfileHeaderBinding bind(@NonNull View rootView) {
    int id;
    // profileName is looked up before profilePicture, so when both are absent the thrown message
    // names profileName only.
    missingId: {
      id = R.id.profileName;
      TextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.profilePicture;
      // The result is cast to CircleImageView from the hdodenhof library, so a view with this ID
      // of another type throws ClassCastException on assignment.
      CircleImageView profilePicture = ViewBindings.findChildViewById(rootView, id);
      if (profilePicture == null) {
        break missingId;
      }

      return new CamUserProfileHeaderBinding((LinearLayout) rootView, profileName, profilePicture);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
