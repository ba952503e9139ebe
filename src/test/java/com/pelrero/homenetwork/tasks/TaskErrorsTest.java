/*
 * Runs tasks under conditions that should each end in onTaskError (a stored key the router
 * refuses, a base URL the router does not serve, and a stopped router) and records every listener
 * callback in mResults, so the final assertion checks count, order and message id at once.
 */
package com.pelrero.homenetwork.tasks;

import com.pelrero.homenetwork.AppTestCase;
import com.pelrero.homenetwork.WebServices;
import com.pelrero.homenetwork.items.Wifis;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** What the router refuses, lacks or never answers reaches the task's listener as an error. */
public class TaskErrorsTest extends AppTestCase {

    private final List<String> mResults = new ArrayList<String>();

    /**
     * Each task is settled before the next starts, so callbacks land in mResults in the order the
     * tasks ran.
     */
    private <T> void run(BaseTask<T> task) {
        task.execute();
        settle();
    }

    private <T> TaskListener<T> listener() {
        return new TaskListener<T>() {
            @Override
            public void beforeTask() {
            }

            @Override
            public void onTaskSuccess(T obj) {
                mResults.add("success");
            }

            @Override
            public void onTaskError(Exception e, int msgId) {
                mResults.add("error " + msgId);
            }
        };
    }

    @Test
    public void refusedMissingAndUnansweredRequestsReachOnTaskError() throws Exception {
        startRouter(false);
        prefs().saveApiUrl(WebServices.API_HOMEWARE_URL);
        prefs().saveBaseUrl("/api/v1");
        // the router's key was changed elsewhere, so signing in with the stored one fails
        prefs().saveAccessKey("another-key");
        run(new SetWifiItemTask(app(), "Home", "new-secret", 0, listener()));
        run(new SetWifiEnabledTask(app(), true, 2, listener()));
        run(new SetUPnPEnabledTask(app(), false, listener()));
        run(new SetWifiChannelManualTask(app(), Wifis.Frequency.TWO_POINT_FOUR, 11, listener()));
        run(new GetUPnPEnabledTask(app(), listener()));

        // a router without the API the app asks for
        prefs().saveAccessKey(KEY);
        prefs().saveBaseUrl("/api/v2");
        run(new GetLanHostsOfTypeTask(app(), Wifis.NetworkKind.HOME, listener()));

        // The last task meets a closed port, a connection failure rather than an HTTP answer, and
        // is still expected to give error 1.
        mRouter.stop();
        mRouter = null;
        run(new SetUPnPEnabledTask(app(), false, listener()));
        // Seven entries: five for the refused key, one for the missing API, one for the stopped
        // router.
        assertEquals("[error 1, error 1, error 1, error 1, error 1, error 1, error 1]", mResults.toString());
    }
}
