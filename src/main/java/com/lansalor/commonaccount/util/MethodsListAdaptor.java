/*
 * Adapter that draws a list of MFA factors as section headers and factor rows, with the row
 * controls depending on the mode: edit mode (remove buttons, primary label, automatic selection of
 * the primary factor), try-another-method mode (a radio per row), or plain display. Taps do no
 * work of their own; they go to the ListView through performItemClick with a view id (select_item,
 * remove_factor or set_primary) as the item id, so the host's item-click listener decides what
 * happens. The selection lives in selectedPosition and is copied into the static
 * MFASettingsActivity.currentSelectedFactorId. Every getView call inflates a new row, and
 * convertView is never reused.
 */
package com.lansalor.commonaccount.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lansalor.commonaccount.Activity.LoginActivity;
import com.lansalor.commonaccount.Activity.MFASettingsActivity;
import com.lansalor.commonaccount.CommonAccountManager;
import com.lansalor.commonaccount.Model.Mfa.Item;
import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.singleton.PreferenceManager;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class MethodsListAdaptor extends ArrayAdapter {
    /**
     * When false, an edit-mode redraw selects again the row whose factor id equals
     * currentSelectedFactorId; this class reads it but never changes it.
     */
    public boolean toChangeCurrentPosition = true;
    /**
     * Set by a remove tap on the selected row and cleared by the next edit-mode redraw that moves
     * the selection.
     */
    public boolean isDeletingCurrentSelectedFactor = false;
    private Context context;
    /**
     * -1 means nothing is selected yet; in edit mode the first PRIMARY row drawn takes the
     * selection.
     */
    private int selectedPosition = -1;
    private boolean isEditMode;
    private LayoutInflater inflater;
    private boolean isDarkMode = false;
    /**
     * Unboxed in getView whenever edit mode is off, so it must be non-null then.
     */
    private Boolean isTryAnotherMethod;

    public MethodsListAdaptor(Context context, ArrayList<Item> dataList, boolean isEditMode, Boolean isTryAnotherMethod) {
        super(context, 0, dataList);
        this.isEditMode = isEditMode;
        this.context = context;
        this.isTryAnotherMethod = isTryAnotherMethod;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Configuration configuration = context.getResources().getConfiguration();
        // Masking keeps only the night-mode bits; any value other than the NO and YES cases leaves
        // isDarkMode false.
        int currentNightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                isDarkMode = false;
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                isDarkMode = true;
                break;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Item item = (Item) getItem(position);
        View finalRow;
        final View row;
        // Header rows show only the display name and get no listeners.
        if (item.isSectionHeader()) {
            if (CommonAccountManager.getInstance().isUX4Enabled()) {
                row = inflater.inflate(R.layout.cam_list_factor_item_header_ux4, null);
            } else {
                row = inflater.inflate(R.layout.cam_list_factor_item_header, null);
            }
            row.setClickable(false);
            row.setFocusable(true);
            TextView headerView = row.findViewById(R.id.item_header);
            headerView.setText(item.getDisplayName());
        } else {
            // finalRow and row refer to the same inflated view; the lambdas and listeners below
            // capture finalRow.
            finalRow = row = inflater.inflate(R.layout.cam_list_factor_item, null);
            final TextView itemView = row.findViewById(R.id.item);
            itemView.setText(StringEscapeUtils.unescapeJava(item.getFactorNickName()));
            final TextView removeFactor = row.findViewById(R.id.remove_factor);
            final TextView primaryFactor = row.findViewById(R.id.primary_factor);
            Switch setPrimary = row.findViewById(R.id.set_primary);
            LinearLayout linearLayout = row.findViewById(R.id.llTextView);
            final RadioButton selectItemTryAnother = row.findViewById(R.id.select_item_try_another);

            // The switch is hidden. It gets its checked state before its listener is attached, so
            // setting that initial state does not send a set_primary click.
            setPrimary.setVisibility(View.GONE);
            setPrimary.setChecked(item.getFactorRole().equals("PRIMARY"));
            setPrimary.setClickable(!item.getFactorRole().equals("PRIMARY"));
            // Hands two styling variants to executeDistinctUXBlocks: a transparent background with
            // normal text weight, or bold text on black or white depending on isDarkMode.
            CamRefreshUtilsKt.executeDistinctUXBlocks(
                    () -> {
                        finalRow.setBackgroundColor(0);
                        itemView.setTypeface(itemView.getTypeface(), Typeface.NORMAL);
                        itemView.setTextColor(ContextCompat.getColor(context, R.color.cam_title_color));
                        return null;
                    },
                    () -> {
                        itemView.setTypeface(itemView.getTypeface(), Typeface.BOLD);
                        if (isDarkMode) {
                            finalRow.setBackgroundColor(Color.BLACK);
                            itemView.setTextColor(Color.WHITE);
                        } else {
                            finalRow.setBackgroundColor(Color.WHITE);
                            itemView.setTextColor(Color.BLACK);
                        }
                        return null;
                    });

            // Only SMS nicknames change: they pass through getMobileNumberHide inside
            // LoginActivity and through getMobileNumberShow elsewhere; other types keep the
            // unescaped nickname.
            if (item.getFactorType().equalsIgnoreCase("EMAIL")) {
                itemView.setText(StringEscapeUtils.unescapeJava(item.getFactorNickName()));
            } else if (item.getFactorType().equalsIgnoreCase("SMS")
                    && context instanceof LoginActivity) {
                itemView.setText(Util.getMobileNumberHide(StringEscapeUtils.unescapeJava(item.getFactorNickName())));
            } else if (item.getFactorType().equalsIgnoreCase("SMS")) {
                itemView.setText(Util.getMobileNumberShow(StringEscapeUtils.unescapeJava(item.getFactorNickName())));
            } else {
                itemView.setText(StringEscapeUtils.unescapeJava(item.getFactorNickName()));
            }
            if (isEditMode) {
                removeFactor.setVisibility(View.VISIBLE);
                // The factor whose nickname matches the saved account email, ignoring case, cannot
                // be removed.
                if (item.getFactorNickName().equalsIgnoreCase(PreferenceManager.getInstance(context).getEmail())) {
                    removeFactor.setVisibility(View.GONE);
                }
                primaryFactor.setVisibility(View.GONE);
                selectItemTryAnother.setVisibility(View.GONE);
                // On the first draw with no selection, the PRIMARY row is selected and a
                // select_item click is sent so the host reacts as if it were tapped; once
                // selectedPosition is no longer -1, this does not happen again.
                if (item.getFactorRole().equals("PRIMARY") && selectedPosition == -1) {
                    MFASettingsActivity.currentSelectedFactorId = item.getFactorId();
                    selectedPosition = position;
                    ((ListView) parent).performItemClick(finalRow, position, R.id.select_item);
                }
                // If the removed row was selected and was last, for example position 3 of 4, the
                // list now has 3 items, so selectedPosition 3 equals the count and wraps to 0
                // before the select click is sent; the flag is then cleared so this runs once.
                if (!toChangeCurrentPosition && item.getFactorId() != null && item.getFactorId().equals(MFASettingsActivity.currentSelectedFactorId)) {
                    selectedPosition = position;
                } else if (isDeletingCurrentSelectedFactor) {
                    ListView listView = (ListView) parent;
                    int numberOfAdapterItems = listView.getAdapter().getCount();
                    if (selectedPosition == numberOfAdapterItems) {
                        selectedPosition = 0;
                    }
                    listView.performItemClick(finalRow, selectedPosition, R.id.select_item);
                    isDeletingCurrentSelectedFactor = false;
                }
                // Primary factors show a label instead of a remove button, and the static id is
                // refreshed when this row is the selected one.
                if (item.getFactorRole().equals("PRIMARY")) {
                    removeFactor.setVisibility(View.GONE);
                    primaryFactor.setVisibility(View.VISIBLE);
                    if (selectedPosition == position && getItem(position) != null && ((Item) getItem(position)).getFactorId() != null)
                        MFASettingsActivity.currentSelectedFactorId = ((Item) getItem(position)).getFactorId();
                }
            } else if (isTryAnotherMethod) {
                // Rows are rebuilt on every redraw, so only the row at selectedPosition starts
                // with its radio checked.
                removeFactor.setVisibility(View.GONE);
                selectItemTryAnother.setVisibility(View.VISIBLE);
                if (position == selectedPosition)
                    selectItemTryAnother.setChecked(true);
            } else {
                // Plain display mode shows only the primary label, with no remove or selection
                // control.
                removeFactor.setVisibility(View.GONE);
                selectItemTryAnother.setVisibility(View.GONE);
                if (item.getFactorRole().equals("PRIMARY")) {
                    primaryFactor.setVisibility(View.VISIBLE);
                }
            }
            // The row itself takes no clicks; taps are handled by the inner layout's listener
            // below.
            finalRow.setClickable(false);
            finalRow.setFocusable(true);
            // Removing the selected factor flags the next redraw to move the selection to a
            // remaining row.
            removeFactor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // True only when the removed row is the selected one; removing any other row
                    // leaves the selection where it is.
                    isDeletingCurrentSelectedFactor = position == selectedPosition;
                    ((ListView) parent).performItemClick(finalRow, position, R.id.remove_factor);
                }
            });

            setPrimary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only a change to checked is forwarded; unchecking sends nothing.
                    if (isChecked) {
                        ((ListView) parent).performItemClick(finalRow, position, R.id.set_primary);
                    }
                }
            });
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle the try another method selection
                    if (isTryAnotherMethod) {
                        // This toggles the selected state, not the checked state; the redraw
                        // started below checks the radio for selectedPosition.
                        if (!selectItemTryAnother.isSelected()) {
                            selectItemTryAnother.setSelected(true);
                        } else {
                            selectItemTryAnother.setSelected(false);
                        }
                    }
                    // The selection and the static factor id are updated before
                    // notifyDataSetChanged, so the redraw and the host's click handler both see
                    // the new row.
                    selectedPosition = position;
                    if (getItem(position) != null && ((Item) getItem(position)).getFactorId() != null)
                        MFASettingsActivity.currentSelectedFactorId = ((Item) getItem(position)).getFactorId();
                    notifyDataSetChanged();
                    ((ListView) parent).performItemClick(finalRow, position, R.id.select_item);
                }
            });
        }
        return row;
    }
}
