/*
 * Gives typed access to the seven required views of the fragment_press_button layout: close icon,
 * continue button, help text, video player, subtitle, title and the video's FrameLayout. Both
 * inflate overloads build the tree and send its root to bind. bind finds each child by id in a
 * fixed order, and on the first one missing it throws NullPointerException carrying that id's
 * resource name. Only when all are found does the private constructor store them in final fields.
 */
package com.lansalor.safe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansalor.safe.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/**
 * The press-button field names repeat those in FragmentPairDeviceBinding, but the two bindings
 * wrap separate trees. Setting text through one has no effect on views held by the other.
 */
public final class FragmentPressButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView pressButtonClose;

  @NonNull
  public final AppCompatButton pressButtonContinue;

  @NonNull
  public final TextView pressButtonNeedHelp;

  /**
   * Looked up under press_button_player_view, a different id from the player_view that
   * FragmentPairDeviceBinding uses. The binding attaches no player to this view.
   */
  @NonNull
  public final StyledPlayerView pressButtonPlayerView;

  @NonNull
  public final TextView pressButtonSubtitle;

  @NonNull
  public final TextView pressButtonTitle;

  /**
   * The FrameLayout around the player; it is found independently, so bind does not check that the
   * player actually sits inside it.
   */
  @NonNull
  public final FrameLayout pressButtonVideoLayout;

  /**
   * Private; reached only from bind once every child is non-null.
   */
  private FragmentPressButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView pressButtonClose, @NonNull AppCompatButton pressButtonContinue,
      @NonNull TextView pressButtonNeedHelp, @NonNull StyledPlayerView pressButtonPlayerView,
      @NonNull TextView pressButtonSubtitle, @NonNull TextView pressButtonTitle,
      @NonNull FrameLayout pressButtonVideoLayout) {
    this.rootView = rootView;
    this.pressButtonClose = pressButtonClose;
    this.pressButtonContinue = pressButtonContinue;
    this.pressButtonNeedHelp = pressButtonNeedHelp;
    this.pressButtonPlayerView = pressButtonPlayerView;
    this.pressButtonSubtitle = pressButtonSubtitle;
    this.pressButtonTitle = pressButtonTitle;
    this.pressButtonVideoLayout = pressButtonVideoLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPressButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPressButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attach false so that it returns this layout's root. The
    // parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_press_button, parent, false);
    // The caller asked for attachment, so parent must be non-null here, because addView is called
    // on it with no check.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any missing-view exception from bind comes after the attach above, leaving the root already
    // in parent.
    return bind(root);
  }

  @NonNull
  public static FragmentPressButtonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the id being looked up. A break carries it out of the block, so the message names
    // the first absent view; with close and title both missing, only close is reported.
    missingId: {
      id = R.id.press_button_close;
      ImageView pressButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonClose == null) {
        break missingId;
      }

      id = R.id.press_button_continue;
      AppCompatButton pressButtonContinue = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonContinue == null) {
        break missingId;
      }

      id = R.id.press_button_need_help;
      TextView pressButtonNeedHelp = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonNeedHelp == null) {
        break missingId;
      }

      id = R.id.press_button_player_view;
      // The type is inferred from the variable, so a view of another class under this id throws
      // ClassCastException rather than breaking out.
      StyledPlayerView pressButtonPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonPlayerView == null) {
        break missingId;
      }

      id = R.id.press_button_subtitle;
      TextView pressButtonSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonSubtitle == null) {
        break missingId;
      }

      id = R.id.press_button_title;
      TextView pressButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonTitle == null) {
        break missingId;
      }

      id = R.id.press_button_video_layout;
      FrameLayout pressButtonVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (pressButtonVideoLayout == null) {
        break missingId;
      }

      // The root is cast only after all seven lookups succeed; a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      return new FragmentPressButtonBinding((ConstraintLayout) rootView, pressButtonClose,
          pressButtonContinue, pressButtonNeedHelp, pressButtonPlayerView, pressButtonSubtitle,
          pressButtonTitle, pressButtonVideoLayout);
    }
    // Resolves the failing id to its package-qualified resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so inflate and bind declare no throws clause; callers see it only at runtime when
    // the layout lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
