/*
 * Base for the app's two-button dialogs. The constructor inflates a shared layout, sets the title,
 * wires or hides each button and wraps the view in a title-less Dialog. Subclasses add their body
 * views to mInfoContainer after super() returns. Button taps go to a DialogCallBack if one is set;
 * with none set, a tap just dismisses the dialog.
 */
package com.pelrero.homenetwork.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrero.homenetwork.R;

public abstract class TsDialog {
    private DialogCallBack mCallback;
    private Dialog mDialog = null;
    protected Context mContext;
    private String mTitle, mBtnNegativeText, mBtnPositiveText;
    /**
     * Body area of the layout; subclasses add their views here, and the views appear in the order
     * they are added.
     */
    protected LinearLayout mInfoContainer;

    public TsDialog(Context context, String title, String btnNegativeText,
            String btnPositiveText) {
        mTitle = title;
        mBtnNegativeText = btnNegativeText;
        mBtnPositiveText = btnPositiveText;
        mContext = context;
        setupView();
    }

    private void setupView() {
        View dv = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_default, null);
        // With an empty or null title, the layout's title view is left as inflated.
        if (!TextUtils.isEmpty(mTitle)) {
            TextView titleTv = (TextView) dv
                    .findViewById(R.id.dialog_default_title);
            titleTv.setText(mTitle);
        }

        mInfoContainer = (LinearLayout) dv
                .findViewById(R.id.dialog_default_info_container);

        setupButtonOne(dv);
        setupButtonTwo(dv);
        mDialog = new Dialog(mContext, R.style.TsDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(dv);
    }

    public interface DialogCallBack {
        void onPositiveBtnClick();

        void onNegativeBtnClick();
    }

    public void setCallback(DialogCallBack callback) {
        mCallback = callback;
    }

    private void setupButtonOne(View dv) {
        TextView negativeBtn = (TextView) dv
                .findViewById(R.id.dialog_default_btn_negative);
        // A null or empty label removes the button from the layout with GONE, so an empty negative
        // text gives a single-button dialog.
        if (!TextUtils.isEmpty(mBtnNegativeText)) {
            negativeBtn.setText(mBtnNegativeText);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a callback is set, the dialog is not dismissed here; the callback must
                    // call dismiss itself if the dialog should close.
                    if (mCallback != null) {
                        mCallback.onNegativeBtnClick();
                    } else {
                        dismiss();
                        Log.d(this.getClass().getName(),
                                "You have not setup a proper callback!, dismissing dialog");
                    }
                }
            });
        } else {
            negativeBtn.setVisibility(View.GONE);
        }
    }

    private void setupButtonTwo(View dv) {
        TextView positiveBtn = (TextView) dv
                .findViewById(R.id.dialog_default_btn_positive);
        if (!TextUtils.isEmpty(mBtnPositiveText)) {
            positiveBtn.setText(mBtnPositiveText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback != null) {
                        mCallback.onPositiveBtnClick();
                    } else {
                        dismiss();
                        Log.d(this.getClass().getName(),
                                "You have not setup a proper callback!, dismissing dialog");
                    }
                }
            });
        } else {
            positiveBtn.setVisibility(View.GONE);
        }
    }

    /**
     * mDialog is always created in the constructor, so it is never null here.
     */
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void show() {
        // Any exception from Dialog.show is printed and swallowed, so the caller gets no sign that
        // the dialog did not appear.
        try {
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // Does nothing unless the dialog is showing, so dismiss can be called more than once.
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }
    
    public Dialog getDialog(){
        return mDialog;
    }
}
