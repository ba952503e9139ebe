/*
 * Base dialog whose body is one plain paragraph of text: black, sized from text_labels, full
 * width, with small top and bottom margins.
 */
package com.pelrero.homenetwork.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.homenetwork.R;

public class TsDialogSimple extends TsDialog {
    protected String mText;

    public TsDialogSimple(Context context, String title,
            String btnNegativeText, String btnPositiveText, String text) {
        super(context, title, btnNegativeText, btnPositiveText);
        this.mText = text;

        // Called after mText is set. A subclass override, as in TsDialogSimpleHtml, also runs from
        // here; it sees mText already assigned but its own fields still unset.
        setupInfoText();
    }

    protected void setupInfoText() {
        TextView tv = new TextView(mContext);
        tv.setText(mText);
        tv.setTextColor(mContext.getResources().getColor(
                R.color.text_color_black));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                .getDimension(R.dimen.text_labels));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) mContext.getResources().getDimension(R.dimen.margin_small);
        params.setMargins(0, margin, 0, margin);
        mInfoContainer.addView(tv, params);
    }
}
