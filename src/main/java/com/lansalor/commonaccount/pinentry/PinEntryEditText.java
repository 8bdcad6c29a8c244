package com.lansalor.commonaccount.pinentry;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

import com.lansalor.commonaccount.R;

/**
 * An edit text for a PIN or one-time code of android:maxLength characters (4 when not set), drawn
 * as one cell per character: the cell's background (camPinBackgroundDrawable), or a line in
 * camPinLineColors under it, and the character, or camPinCharacterMask when a mask is set. The
 * listener hears the PIN once all cells are filled.
 */
public class PinEntryEditText extends AppCompatEditText {

    public interface OnPinEnteredListener {
        void onPinEntered(CharSequence str);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_LENGTH = 4;

    private final int maxLength;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String characterMask;
    private float characterSpacing;
    private float lineStroke;
    private float lineStrokeSelected;
    private float textBottomPadding;
    private ColorStateList lineColors;
    private Drawable pinBackground;
    private OnPinEnteredListener onPinEnteredListener;
    private boolean hasError;

    public PinEntryEditText(Context context) {
        this(context, null);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The cell count comes straight from android:maxLength in the android namespace. A view
        // created without attrs gets 4.
        maxLength = attrs == null ? DEFAULT_LENGTH : attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_LENGTH);
        // This replaces any filters set before it, so the text can never hold more characters than
        // there are cells.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CamPinEntryEditText, 0, 0);
        try {
            characterMask = a.getString(R.styleable.CamPinEntryEditText_camPinCharacterMask);
            characterSpacing = a.getDimension(R.styleable.CamPinEntryEditText_camPinCharacterSpacing, 16 * density);
            lineStroke = a.getDimension(R.styleable.CamPinEntryEditText_camPinLineStroke, density);
            lineStrokeSelected = a.getDimension(R.styleable.CamPinEntryEditText_camPinLineStrokeSelected, 2 * density);
            textBottomPadding = a.getDimension(R.styleable.CamPinEntryEditText_camPinTextBottomPadding, 8 * density);
            pinBackground = a.getDrawable(R.styleable.CamPinEntryEditText_camPinBackgroundDrawable);
            TypedValue value = new TypedValue();
            // getValue returns false when the attribute is unset. lineColors then stays null and
            // takes the text colour below.
            if (a.getValue(R.styleable.CamPinEntryEditText_camPinLineColors, value)) {
                lineColors = a.getColorStateList(R.styleable.CamPinEntryEditText_camPinLineColors);
            }
        } finally {
            a.recycle();
        }
        if (lineColors == null) {
            // The text colour is read once, here. A later text colour change doesn't reach the
            // lines; setPinLineColors does.
            lineColors = ColorStateList.valueOf(getCurrentTextColor());
        }
        // onDraw draws the cells, lines and characters itself, so the stock background and cursor
        // are turned off.
        setBackground(null);
        setCursorVisible(false);
    }

    public void setOnPinEnteredListener(OnPinEnteredListener onPinEnteredListener) {
        this.onPinEnteredListener = onPinEnteredListener;
    }

    /**
     * The drawable behind each cell; null draws a line under each cell instead.
     */
    public void setPinBackground(Drawable pinBackground) {
        this.pinBackground = pinBackground;
        invalidate();
    }

    public void setPinLineColors(ColorStateList lineColors) {
        this.lineColors = lineColors;
        invalidate();
    }

    /**
     * Shows the cells in the error colour (cam_pin_error) until the text changes.
     */
    public void setError(boolean hasError) {
        this.hasError = hasError;
        invalidate();
    }

    /**
     * Empties all cells.
     */
    public void resetPinEntryFields() {
        setText("");
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Clearing here is what ends the error state: any edit, including resetPinEntryFields,
        // removes it.
        hasError = false;
        // Fires on every change that leaves exactly maxLength characters, so the listener can hear
        // the same full PIN more than once. Nothing fires with no listener set.
        if (onPinEnteredListener != null && text.length() == maxLength) {
            onPinEnteredListener.onPinEntered(text);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // This is the width left after the gaps, shared evenly. For example, 300px wide with 16px
        // spacing and 4 cells gives (300 - 3 * 16) / 4 = 63px per cell.
        float cellWidth = (available - characterSpacing * (maxLength - 1)) / maxLength;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        CharSequence text = getText() == null ? "" : getText();
        Paint textPaint = getPaint();
        // The error colour is looked up on every draw, so theme changes apply at once.
        int errorColor = getResources().getColor(R.color.cam_pin_error, getContext().getTheme());
        textPaint.setColor(hasError ? errorColor : getCurrentTextColor());
        for (int i = 0; i < maxLength; i++) {
            float left = getPaddingLeft() + i * (cellWidth + characterSpacing);
            // The current cell is the one the next character goes into, and only while the view
            // has focus. A full PIN has no current cell.
            boolean current = i == text.length() && hasFocus();
            // Cell states are focused for the current cell, checked for filled cells and none for
            // empty ones. Drawable and line colours follow these states.
            int[] state = current ? new int[]{android.R.attr.state_focused} : (i < text.length() ? new int[]{android.R.attr.state_checked} : new int[]{});
            if (pinBackground != null) {
                pinBackground.setState(state);
                pinBackground.setBounds((int) left, (int) top, (int) (left + cellWidth), (int) bottom);
                pinBackground.draw(canvas);
            } else {
                // With the error flag set, every line takes the error colour whatever its state.
                linePaint.setColor(hasError ? errorColor : lineColors.getColorForState(state, lineColors.getDefaultColor()));
                linePaint.setStrokeWidth(current ? lineStrokeSelected : lineStroke);
                canvas.drawLine(left, bottom, left + cellWidth, bottom, linePaint);
            }
            if (i < text.length()) {
                // A non-empty mask is drawn in place of every character. A null or empty mask
                // shows the characters themselves.
                String character = characterMask != null && !characterMask.isEmpty() ? characterMask : String.valueOf(text.charAt(i));
                float textWidth = textPaint.measureText(character);
                // The character is centred across the cell, with its baseline textBottomPadding
                // above the cell's bottom.
                canvas.drawText(character, left + (cellWidth - textWidth) / 2, bottom - textBottomPadding, textPaint);
            }
        }
    }
}
