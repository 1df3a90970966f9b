/*
 * An EditText that never raises the system soft keyboard. It reads its keyboard settings from the
 * layout attributes, builds its own KeyboardImpl with panels, and shows that keyboard after each
 * touch that ends with a release. Keyboard events come back to the app through the
 * OnKeyboardListener set here.
 */
package com.misarel.safekb.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.misarel.safekb.keyboard.KeyboardImpl;

/**
 * 密码输入框：触摸时弹出安全键盘，键盘面板随输入框创建
 */
@SuppressLint("AppCompatCustomView")
public class PwdEditText extends EditText {

    /**
     * 键盘事件监听
     */
    public interface OnKeyboardListener {
        void onInputChanged(CharSequence text, String extra, CharSequence display, int length, int maxlen);

        void onKeyboardDown(int reason);
    }

    /**
     * Package-private so Keyboard, in the same package, reads the attributes and listener
     * directly.
     */
    final ViewAttr attr;

    OnKeyboardListener listener;

    private final KeyboardImpl keyboard;

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned before the keyboard is built from this view, so anything that reads attr during
        // that construction finds it set.
        this.attr = new ViewAttr(context, attrs);
        // Focus alone no longer brings up the system input method; only the touch handler below
        // shows a keyboard.
        setShowSoftInputOnFocus(false);
        this.keyboard = new KeyboardImpl(context, this);
        this.keyboard.initPanels(null);
    }

    public KeyboardImpl getKeyboard() {
        return keyboard;
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The default handling runs first, so focus and the caret move as usual, and its result is
        // returned unchanged.
        boolean handled = super.onTouchEvent(event);
        // Every release, including the end of a drag or long press, asks for the keyboard without
        // forcing it.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            keyboard.showKeyboard(false);
        }
        return handled;
    }
}
