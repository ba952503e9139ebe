/*
 * Dialog that shows a network name and a password below the base dialog's title. Each value sits
 * inside a label taken from string resources, with the value in bold. The constructor runs the
 * base setup first, then stores the values and adds the body, since mInfoContainer exists only
 * after super() returns.
 */
package com.pelrero.homenetwork.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.homenetwork.R;

public class TsDialogChangedWifi extends TsDialog {
    private String mSsid, mPass;

    public TsDialogChangedWifi(Context context, String title,
            String btnNegativeText, String btnPositiveText, String ssid,
            String pass) {
        super(context, title, btnNegativeText, btnPositiveText);
        this.mSsid = ssid;
        this.mPass = pass;

        setupInfoText();
    }

    protected void setupInfoText() {
        LinearLayout container = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_new_pass, null, false);

        String name = mContext.getString(R.string.dialog_change_wifi_name);
        String pass = mContext.getString(R.string.dialog_change_wifi_pass);

        ((TextView) container.findViewById(R.id.dialog_new_pass_name))
                .setText(buildBold(name, mSsid));
        ((TextView) container.findViewById(R.id.dialog_new_pass_pass))
                .setText(buildBold(pass, mPass));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) mContext.getResources().getDimension(
                R.dimen.margin_small);
        params.setMargins(0, margin, 0, margin);
        // Added at full width with a top and bottom margin of margin_small.
        mInfoContainer.addView(container, params);
    }

    /**
     * orig must hold a format specifier that String.format fills with replace, and replace must be
     * non-null. The bold span covers the first occurrence of the value: format "%s ok" with "abc"
     * gives "abc ok", bold from 0 to 3.
     */
    private SpannableStringBuilder buildBold(String orig, String replace) {
        String s = String.format(orig, replace);
        SpannableStringBuilder spannable = new SpannableStringBuilder(s);

        int start = s.indexOf(replace);
        int end = start + replace.length();

        spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

}
