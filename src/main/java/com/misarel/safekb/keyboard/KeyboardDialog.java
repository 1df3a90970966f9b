/*
 * A dialog with the panel theme whose whole content is the keyboard view. init must run before it
 * is shown, and key presses go to the keyboard before the dialog's default handling.
 */
package com.misarel.safekb.keyboard;

import android.app.Dialog;
import android.view.KeyEvent;

/**
 * 承载键盘的对话框
 */
public class KeyboardDialog extends Dialog {

    private KeyboardImpl keyboard;

    public KeyboardDialog(KeyboardImpl keyboard) {
        super(keyboard.getContext(), android.R.style.Theme_Panel);
        this.keyboard = keyboard;
    }

    public void init() {
        // 返回键由键盘按 cancelable 处理
        setCancelable(false);
        setContentView(keyboard);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Default handling runs only when the keyboard returns false, so a key the keyboard
        // consumes never reaches it.
        return keyboard.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
