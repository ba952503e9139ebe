/*
 * Links a label's text color and an input field's background tint to the field's focus. On focus,
 * both take the given color. On blur, the tint is cleared and the label's color is restored.
 */
package com.pelrero.homenetwork.utils;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class FocusChangeListenerHelper {


    public static void connectTexts(final TextView text, final EditText edt, final int focusColor){
        // The label's color is read once, when this method is called. Losing focus restores that
        // color, not any color set on the label later.
        final int textBaseColor = text.getCurrentTextColor();

        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Set theme color
                    edt.getBackground().setColorFilter(focusColor, PorterDuff.Mode.SRC_IN);
                    text.setTextColor(focusColor);
                } else {
                    // Remove the background tint
                    edt.getBackground().clearColorFilter();
                    text.setTextColor(textBaseColor);
                }

            }
        });

    }
}
