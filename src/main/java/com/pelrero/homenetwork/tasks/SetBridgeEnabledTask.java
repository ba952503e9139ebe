/*
 * Sets the router's bridged state. The response is not checked, so the result is true whenever the
 * call returns without throwing.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

public class SetBridgeEnabledTask extends BaseTask<Boolean> {
    private boolean mEnabled;

    public SetBridgeEnabledTask(Context context, boolean enabled, TaskListener<Boolean> taskCallback) {
        super(context, taskCallback);
        mEnabled = enabled;
    }

    @Override
    protected Boolean doBackgroundWork() {

        mWebService.setBridgedState(mEnabled);

        return true;
    }
}
