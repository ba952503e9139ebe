package com.pelrero.homenetwork.utils;

import android.widget.EditText;

/**
 * Keeps text fields (Wi-Fi name and password, rule name, device address) to the printable ASCII
 * characters that the router accepts.
 */
public class AllowedCharacters {

    private static boolean isAllowed(char c) {
        return c >= ' ' && c <= '~';
    }

    /**
     * Drops the characters that are not allowed and puts the filtered text back into the field,
     * keeping the cursor where it was.
     *
     * @return true when the text was changed.
     */
    public static boolean filterAndReplaceText(EditText editText, CharSequence text) {
        int cursor = editText.getSelectionEnd();
        StringBuilder filtered = new StringBuilder();
        int removedBeforeCursor = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isAllowed(c)) {
                filtered.append(c);
            } else if (i < cursor) {
                removedBeforeCursor++;
            }
        }
        if (filtered.length() == text.length()) {
            return false;
        }
        editText.setText(filtered.toString());
        editText.setSelection(Math.max(0, Math.min(cursor - removedBeforeCursor, filtered.length())));
        return true;
    }
}
