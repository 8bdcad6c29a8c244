/*
 * Adapter that fills a menu list from a string array, one inflated row per entry, titled from
 * items[position]. When showSetUp is true, the third row (position 2) also shows either an enabled
 * label or a set-up prompt, chosen by the PIN value stored in PreferenceManager; every other row
 * hides both extra views.
 */
package com.lansalor.commonaccount.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansalor.commonaccount.R;
import com.lansalor.commonaccount.singleton.PreferenceManager;

public class AccountManagementMenuAdaptor extends BaseAdapter {
    protected Context mContext;
    private String[] items;
    private boolean showSetUp;

    public AccountManagementMenuAdaptor(Context context, String[] items, boolean showSetUp) {
        mContext = context;
        this.items = items;
        this.showSetUp = showSetUp;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, not the string at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A recycled row keeps its old state, so each branch below sets the visibility of both
        // extra views.
        if (null == view) {
            view = inflater.inflate(R.layout.cam_account_management_menu, viewGroup, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.title_menu);
        textView.setText(items[position]);
        TextView setUpPinText = (TextView) view.findViewById(R.id.setUpPin);
        TextView verificationPinView = (TextView) view.findViewById(R.id.verificaiton_pin);

        if (this.showSetUp == true && position == 2) {
            // Read on every bind, so a change to the stored value shows the next time the row is
            // drawn: 1 shows the enabled label, 0 the set-up prompt and 2 neither.
            int pinValue = PreferenceManager.getInstance(mContext).getVoiceVerificationPIN();
            if (pinValue == 1) {
                verificationPinView.setText(mContext.getResources().getString(R.string.cam_alexa_pin_enabled));
                verificationPinView.setVisibility(View.VISIBLE);
                setUpPinText.setVisibility(View.GONE);
            } else if (pinValue == 0) {
                setUpPinText.setText(mContext.getResources().getString(R.string.cam_set_up));
                setUpPinText.setVisibility(View.VISIBLE);
                verificationPinView.setVisibility(View.GONE);
            } else if (pinValue == 2) {
                setUpPinText.setVisibility(View.GONE);
                verificationPinView.setVisibility(View.GONE);
            }
        } else {
            setUpPinText.setVisibility(View.GONE);
            verificationPinView.setVisibility(View.GONE);
        }
        return view;
    }
}
