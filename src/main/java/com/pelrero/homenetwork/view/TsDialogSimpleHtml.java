/*
 * Same dialog as TsDialogSimple, except the body text is parsed as HTML, so tags in it are
 * rendered as styling instead of being shown as text.
 */
package com.pelrero.homenetwork.view;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.homenetwork.R;

public class TsDialogSimpleHtml extends TsDialogSimple {

    public TsDialogSimpleHtml(Context context, String title, String btnNegativeText,
            String btnPositiveText, String text) {
        super(context, title, btnNegativeText, btnPositiveText, text);
    }
    
    /**
     * Runs from TsDialogSimple's constructor. Html.fromHtml turns the markup into styled text, and
     * only the setText line differs from the parent's version.
     */
    @Override
    protected void setupInfoText() {
        TextView tv = new TextView(mContext);
        tv.setText(Html.fromHtml(mText));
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
