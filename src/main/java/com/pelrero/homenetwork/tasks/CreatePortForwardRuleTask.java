/*
 * Asks the router to add a port forward rule from the given name, WAN range, device, LAN value and
 * protocol, and reports Boolean success.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

import com.pelrero.homenetwork.utils.AppPreferences;

public class CreatePortForwardRuleTask extends BaseTask<Boolean> {
    private AppPreferences mPreferences;
    private String mName, mWanFrom, mWanTo, mDeviceName, mLan, mProtocol;

    public CreatePortForwardRuleTask(Context context, String name, String wanFrom, String wanTo, String deviceName, String lan, String protocol, TaskListener<Boolean> taskCallback) {
        super(context, taskCallback);

        mName = name;
        mWanFrom = wanFrom;
        mWanTo = wanTo;
        mDeviceName = deviceName;
        mLan = lan;
        mProtocol = protocol;

        mPreferences = new AppPreferences(context);
    }

    @Override
    protected Boolean doBackgroundWork() {
        String response = mWebService.openNewPortForwardingRule(mName, mWanFrom, mWanTo, mDeviceName, mLan, mProtocol);

        // legacy routers always count as success
        boolean success = mPreferences.isLegacy() || (response!= null && !response.isEmpty());

        // Failure maps to null rather than false because BaseTask treats only null as an error. No
        // setError is made, so the listener gets a null exception with ERROR_NONE.
        return success ? true : null;
    }
}
