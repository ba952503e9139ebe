/*
 * A one-method callback that receives a description and an activation flag. Both are passed as
 * strings.
 */
package com.pelrero.homenetwork.utils;

public interface TrackerListener {

    void trackFunctionEvent(String description, String isActivated);

}
