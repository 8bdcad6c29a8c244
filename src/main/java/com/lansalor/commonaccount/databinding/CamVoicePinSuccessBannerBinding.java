/*
 * Binds the cam_voice_pin_success_banner layout, a LinearLayout root with one banner TextView, to
 * typed fields. inflate builds the root, optionally adds it to the parent, then calls bind. bind
 * requires only the text view to be found by ID; the banner layout is taken from the root itself.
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

public final class CamVoicePinSuccessBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bannerLayout;

  @NonNull
  public final TextView voicePinBannerText;

  private CamVoicePinSuccessBannerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bannerLayout, @NonNull TextView voicePinBannerText) {
    this.rootView = rootView;
    this.bannerLayout = bannerLayout;
    this.voicePinBannerText = voicePinBannerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CamVoicePinSuccessBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CamVoicePinSuccessBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same pattern as the other bindings: the inflater does not attach, and a true attachToParent
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.cam_voice_pin_success_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CamVoicePinSuccessBannerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // bannerLayout is the root, not a looked-up child, so it can never be missing and the same
      // object is stored in both rootView and bannerLayout.
      LinearLayout bannerLayout = (LinearLayout) rootView;

      id = R.id.voice_pin_banner_text;
      TextView voicePinBannerText = ViewBindings.findChildViewById(rootView, id);
      if (voicePinBannerText == null) {
        break missingId;
      }

      return new CamVoicePinSuccessBannerBinding((LinearLayout) rootView, bannerLayout,
          voicePinBannerText);
    }
    // Reached only when voice_pin_banner_text is absent, since that is the only lookup that can
    // break out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
