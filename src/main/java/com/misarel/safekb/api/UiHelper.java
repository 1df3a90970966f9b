/*
 * Selection helpers for an Editable that treat "no selection" (both ends negative) as valid, but
 * put the caret at the end of the text instead of applying such a range.
 */
package com.misarel.safekb.api;

import android.text.Editable;
import android.text.Selection;

public class UiHelper {

    /**
     * 选择范围是否有效（无选择时两端均为负）
     */
    public static boolean isSelectionValid(Editable text, int start, int end) {
        // With length 4, (-1, -1) and (1, 3) are valid, (2, 5) is past the end, and (-1, 3) fails
        // because only one end is negative.
        return start <= end && end <= text.length() && (start >= 0 || end < 0);
    }

    /**
     * 设置选择范围，无效时光标置于末尾
     */
    public static void setSelection(Editable text, int start, int end) {
        // Requiring start >= 0 sends the valid no-selection case to the end too:
        // setSelection(text, -1, -1) on "abcd" puts the caret at 4.
        if (start >= 0 && isSelectionValid(text, start, end)) {
            Selection.setSelection(text, start, end);
        } else {
            Selection.setSelection(text, text.length());
        }
    }

    public static void setSelection(Editable text, int index) {
        setSelection(text, index, index);
    }
}
