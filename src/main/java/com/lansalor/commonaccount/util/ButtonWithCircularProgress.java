/*
 * Compound view that inflates a button and a circular progress bar into this RelativeLayout and
 * shows the spinner in place of the button's label while work runs. init wires the children, tints
 * the spinner from a theme attribute and reads the first label from XML; actionText keeps that
 * label so showProgress(false) can restore it and setText can replace it.
 */
package com.lansalor.commonaccount.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lansalor.commonaccount.R;

public class ButtonWithCircularProgress extends RelativeLayout {

    Button action;
    ProgressBar circularProgress;
    /**
     * Label restored after progress; null until it is set from XML or by setText(int).
     */
    String actionText = null;


    public ButtonWithCircularProgress(Context context) {
        super(context);
        init(context, null);
    }

    public ButtonWithCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ButtonWithCircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(context,
                R.layout.cam_button_with_progress, this);
        action = findViewById(R.id.progressButton);
        circularProgress = findViewById(R.id.circularProgressBar);
        setProgressBarTint(circularProgress, context);
        if (attrs != null) {
            // Runs only when the view is inflated from XML; getString returns null if the
            // attribute is absent, which leaves the button with no text.
            TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.cam_button_with_progress, 0, 0);
            String buttonText = "";
            try {
                buttonText = ta.getString(R.styleable.cam_button_with_progress_cam_progress_button_text);
            } catch (Exception e) {
                // keep the empty default text
            } finally {
                // recycle() in finally releases the TypedArray even when reading fails.
                ta.recycle();
            }
            action.setText(buttonText);
            actionText = buttonText;
        }
    }

    public void showProgress(final boolean show) {
        // While showing, the label is cleared and the button disabled, so clicks are ignored;
        // hiding restores actionText.
        action.setText(show ? null : actionText);
        action.setEnabled(!show);
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        circularProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        // Fades to alpha 1 or 0 over the platform short animation time, and the listener sets the
        // visibility again when the fade ends.
        circularProgress.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                                              @Override
                                              public void onAnimationEnd(Animator animation) {
                                                  circularProgress.setVisibility(show ? View.VISIBLE : View.GONE);
                                              }
                                          }
                );
    }

    public String getText() {
        // Returns the button's current text, which is empty while progress is showing.
        return action.getText().toString();
    }

    public void setText(int resourceId) {
        actionText = getResources().getString(resourceId);
        action.setText(actionText);
    }

    /**
     * Takes a boxed Float, so it overloads rather than overrides View.setAlpha(float); it fades
     * only the button, and a primitive float argument resolves to the inherited method instead.
     */
    public void setAlpha(Float alpha){
        action.setAlpha(alpha);
    }

    private void setProgressBarTint(ProgressBar progressBar, Context context){

        TypedValue atColor = new TypedValue();
        // resolveAttribute with resolveRefs true follows a reference to the final color, whose int
        // ends up in data; SRC_IN paints the spinner drawable with that color.
        context.getTheme().resolveAttribute(R.attr.cam_progress_bar_color, atColor, true);
        int pbColor = atColor.data;

        progressBar.getIndeterminateDrawable().setColorFilter(pbColor, PorterDuff.Mode.SRC_IN);
    }
}
