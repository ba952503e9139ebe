/*
 * Puts the channel of the given frequency band on automatic. Nothing is read back, so the result
 * is true unless the call throws.
 */
package com.pelrero.homenetwork.tasks;

import android.content.Context;

import com.pelrero.homenetwork.items.Wifis;

public class SetWifiChannelAutomaticTask extends BaseTask<Boolean> {
    private Wifis.Frequency mFrequency;

    public SetWifiChannelAutomaticTask(Context context, Wifis.Frequency frequency, TaskListener<Boolean> taskCallback) {
        super(context, taskCallback);
        mFrequency = frequency;
    }

    @Override
    protected Boolean doBackgroundWork() {

        // set wifi channels on automatic
        mWebService.setWifiChannelsAuto(mFrequency);
        return true;
    }
}
