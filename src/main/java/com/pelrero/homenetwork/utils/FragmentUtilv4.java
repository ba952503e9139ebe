/*
 * Same check as FragmentUtil, but for the support-library Fragment type. It returns true when
 * there is no activity or the fragment is not added.
 */
package com.pelrero.homenetwork.utils;

import android.support.v4.app.Fragment;
import android.util.Log;

public class FragmentUtilv4 {

    private static final String TAG = FragmentUtilv4.class.getName();

    public static boolean isFragmentInIncorrectState(Fragment frag) {
        boolean fragInIncorrectState = false;

        // Either condition alone returns true and logs the fragment's class name.
        if(frag.getActivity() == null || !frag.isAdded()){
            fragInIncorrectState = true;
            Log.d(TAG, frag.getClass().getName() + ": Fragment in wrong state.");
        }

        return fragInIncorrectState;
    }

}
