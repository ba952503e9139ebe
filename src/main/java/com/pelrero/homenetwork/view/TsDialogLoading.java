/*
 * Standalone progress dialog, not a TsDialog subclass. It inflates the loading layout, sets its
 * text and wraps it in a title-less Dialog with the loading style, with no buttons or callbacks.
 */
package com.pelrero.homenetwork.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelrero.homenetwork.R;

public class TsDialogLoading {
    private Dialog mDialog = null;
    private Context mContext;

    public TsDialogLoading(Context context, String loadingText) {
        mContext = context;
        setupView(loadingText);
    }

    private void setupView(String loadingText) {
        View dv = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading,
                null);
        // An empty or null text keeps the layout's own text.
        if (!TextUtils.isEmpty(loadingText)) {
            TextView loadingTv = (TextView) dv
                    .findViewById(R.id.dialog_loading_text);
            loadingTv.setText(loadingText);
        }
        mDialog = new Dialog(mContext, R.style.LoadingDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(dv);
    }

    public void show() {
        // Exceptions from Dialog.show are printed and swallowed; dismiss does nothing unless the
        // dialog is showing.
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }
}
