/*
 * TsDialogSimple with a second, clickable line below the body text. The link text is parsed as
 * HTML, coloured purple, and reports taps to a DialogLinkCallBack. The body is added during
 * super() and the link afterwards, so the link always sits under the text.
 */
package com.pelrero.homenetwork.view;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.homenetwork.R;

public class TsDialogWithLink extends TsDialogSimple {

    private DialogLinkCallBack mLinkCallback;
    private String mLinkText;

    public TsDialogWithLink(Context context, String title,
            String btnNegativeText, String btnPositiveText, String text,
            String linkText) {
        super(context, title, btnNegativeText, btnPositiveText, text);
        this.mLinkText = linkText;

        setupLinkText();
    }

    /**
     * Adds a separate TextView whose whole line takes the click, not only any anchor inside the
     * HTML.
     */
    protected void setupLinkText() {
        TextView tv = new TextView(mContext);
        tv.setText(Html.fromHtml(mLinkText));
        tv.setTextColor(mContext.getResources().getColor(
                R.color.text_color_purple));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources()
                .getDimension(R.dimen.text_labels));

        // The callback is read at tap time, so setLinkCallback may be called after construction;
        // with none set, taps do nothing.
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLinkCallback != null) {
                    mLinkCallback.onLinkClick();
                }
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) mContext.getResources().getDimension(
                R.dimen.margin_small);
        params.setMargins(0, margin, 0, margin);
        mInfoContainer.addView(tv, params);

    }

    public interface DialogLinkCallBack {
        void onLinkClick();
    }

    public void setLinkCallback(DialogLinkCallBack callback) {
        mLinkCallback = callback;
    }

}
