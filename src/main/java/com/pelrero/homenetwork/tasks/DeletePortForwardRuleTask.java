/*
 * Deletes the port forward rule with the given id. Any non-empty response is success, and a null
 * or empty one becomes null.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

public class DeletePortForwardRuleTask extends BaseTask<Boolean> {
    private int mId;

    public DeletePortForwardRuleTask(Context context, int id, TaskListener<Boolean> taskCallback) {
        super(context, taskCallback);
        mId = id;
    }

    @Override
    protected Boolean doBackgroundWork() {
        String response = mWebService.deletePortForwardingRule(mId);
        return (response!= null && !response.isEmpty()) ? true : null;
    }
}
