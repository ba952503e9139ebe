package com.pelrero.homenetwork.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.RouterWebUi;
import com.pelrero.homenetwork.activities.LoginActivity;
import com.pelrero.homenetwork.items.DialogInfo;
import com.pelrero.homenetwork.items.WizardInfo;
import com.pelrero.homenetwork.utils.AppViewAnalytics.LabelType;

/**
 * Run when no router API answers: reads the gateway's own web page and tells the wizard what is
 * wrong.
 * <ul>
 * <li>no page: the phone is not on the router's network (try again / Wi-Fi settings dialog);</li>
 * <li>a page naming a model of LoginActivity: the router is known but its API does not answer
 * (title and message);</li>
 * <li>a page naming a maker of the wizard labels: a router the app can't manage (call support
 * dialog);</li>
 * <li>any other page: an unknown router (title and message).</li>
 * </ul>
 * The matching wizard event is sent through the Tracker.
 */
public class AppGetWebUiJob extends AsyncTask<Void, Void, String> {

    public interface OnWizardErrorListener {
        void onUpdateUi(WizardInfo wizardInfo);
    }

    private final Activity mActivity;
    private final OnWizardErrorListener mListener;
    private final Tracker mTracker;

    public AppGetWebUiJob(Activity activity, OnWizardErrorListener listener, Tracker tracker) {
        mActivity = activity;
        mListener = listener;
        mTracker = tracker;
    }

    @Override
    protected String doInBackground(Void... params) {
        return new RouterWebUi().getWebUiFromGateway();
    }

    @Override
    protected void onPostExecute(String page) {
        String label = getWizardLabel(page);
        WizardInfo info = new WizardInfo();
        switch (label) {
            case LabelType.LABEL_WIZARD_UNKNOWN_CONNECTION:
                info.setParameters(getString(R.string.wizard_no_connection_title),
                        getString(R.string.wizard_no_connection_message),
                        new DialogInfo(DialogInfo.DIALOG_TYPE_TRY_AGAIN, getString(R.string.try_again),
                                getString(R.string.wifi_setting)));
                break;
            case LabelType.LABEL_WIZARD_FAILED_TG789VN:
            case LabelType.LABEL_WIZARD_FAILED_TG799VN_V2:
                info.setParameters(getString(R.string.wizard_router_not_ready_title),
                        getString(R.string.wizard_router_not_ready_message));
                break;
            case LabelType.LABEL_WIZARD_FAILED_TECHNICOLOR:
            case LabelType.LABEL_WIZARD_FAILED_THOMSON:
                info.setParameters(getString(R.string.wizard_router_not_supported_title),
                        getString(R.string.wizard_router_not_supported_message),
                        new DialogInfo(DialogInfo.DIALOG_TYPE_CALL_SUPPORT, getString(R.string.cancel),
                                getString(R.string.wizard_call_support)));
                break;
            default:
                info.setParameters(getString(R.string.wizard_unknown_router_title),
                        getString(R.string.wizard_unknown_router_message));
                break;
        }

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(AppViewAnalytics.CategoryType.CATEGORY_WIZARD_CONNECTION)
                .setAction(AppViewAnalytics.ActionType.ACTION_WIZARD)
                .setLabel(label).build());
        mListener.onUpdateUi(info);
    }

    /**
     * The wizard label for the gateway's page: models first, as a page may also name the maker.
     */
    private static String getWizardLabel(String page) {
        if (TextUtils.isEmpty(page)) {
            return LabelType.LABEL_WIZARD_UNKNOWN_CONNECTION;
        } else if (page.contains(LoginActivity.TG_789)) {
            return LabelType.LABEL_WIZARD_FAILED_TG789VN;
        } else if (page.contains(LoginActivity.TG799VN_V2)) {
            return LabelType.LABEL_WIZARD_FAILED_TG799VN_V2;
        } else if (page.contains(LabelType.LABEL_WIZARD_FAILED_TECHNICOLOR)) {
            return LabelType.LABEL_WIZARD_FAILED_TECHNICOLOR;
        } else if (page.contains(LabelType.LABEL_WIZARD_FAILED_THOMSON)) {
            return LabelType.LABEL_WIZARD_FAILED_THOMSON;
        }
        return LabelType.LABEL_WIZARD_UNKNOWN_ROUTER;
    }

    private String getString(int resId) {
        return mActivity.getString(resId);
    }
}
