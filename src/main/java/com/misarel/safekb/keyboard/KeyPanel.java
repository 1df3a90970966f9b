/*
 * Base for the keyboard's panels. It inflates a layout into itself; subclasses then bind their
 * keys through addKey, where keys without an id become character keys that setKeys fills in order.
 * A click plays the key sound, gives the subclass first say, then either deletes or sends the
 * key's text to the keyboard; a press shows a tip over the key, and a window close clears the
 * store and hides the tip.
 */
package com.misarel.safekb.keyboard;

import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misarel.safekb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 键盘面板基类
 */
public abstract class KeyPanel extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    public enum WindowEvent {
        WINDOW_OPEN, WINDOW_CLOSE
    }

    /**
     * Supplies the context, the ViewAttr, the sound player and the delete and input calls used
     * below.
     */
    protected KeyboardImpl keyboard;

    /**
     * 面板的字符串存储，保存本次弹出的按键顺序
     */
    protected Bundle store = new Bundle();

    /**
     * In the order keys were added, which is the order setKeys fills them.
     */
    private List<TextView> charKeys = new ArrayList<>();

    private PopupTip tip;

    public KeyPanel(KeyboardImpl kb, int layoutId) {
        super(kb.getContext());
        setOrientation(VERTICAL);
        this.keyboard = kb;
        // With this panel as root, the two-argument inflate attaches the layout's views as its
        // children.
        LayoutInflater.from(kb.getContext()).inflate(layoutId, this);
    }

    public void init() {
        bindKeys();
    }

    protected void bindKeys() {
        // Clearing first stops a second init from adding every character key twice.
        charKeys.clear();
    }

    /**
     * 绑定按键，无 id 的为字符键
     */
    protected void addKey(View key) {
        key.setOnClickListener(this);
        key.setOnTouchListener(this);
        // A key with no id must be a TextView, because of the cast.
        if (View.NO_ID == key.getId()) {
            charKeys.add((TextView) key);
        }
    }

    /**
     * 依次设置字符键
     */
    protected void setKeys(char[] keys) {
        // Stops at the shorter of the two: 46 characters on 40 keys leave the last 6 characters
        // unused.
        for (int i = 0; i < charKeys.size() && i < keys.length; i++) {
            String ch = String.valueOf(keys[i]);
            charKeys.get(i).setText(ch);
            charKeys.get(i).setContentDescription(ch);
        }
    }

    /**
     * 面板自行处理的按键
     */
    protected boolean isHandled(View v) {
        return false;
    }

    public void handleWindowEvent(WindowEvent event) {
        if (WindowEvent.WINDOW_CLOSE == event) {
            // 下次弹出重新排列按键
            store.clear();
            if (null != tip) {
                tip.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A null pool means no sound; otherwise sound id 1 plays at the attribute volume on both
        // channels, priority 1, no loop, normal rate, so the default volume of 0 is silent.
        SoundPool pool = keyboard.soundPlayer.soundPool;
        if (null != pool) {
            float volume = keyboard.mViewAttr.volume();
            pool.play(1, volume, volume, 1, 0, 1f);
        }
        // The subclass hook runs before the delete and character checks, so a key it handles never
        // becomes input.
        if (isHandled(v)) {
            return;
        }
        if (R.id.misarel_kb_id_key_delete == v.getId()) {
            keyboard.deleteChar();
        } else if (charKeys.contains(v)) {
            keyboard.dispatchInput(((TextView) v).getText().toString());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            if (null == tip) {
                // Built on the first press only and reused afterwards.
                tip = new PopupTip(getContext());
            }
            tip.showTip(v);
        } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            if (null != tip) {
                tip.dismiss();
            }
        }
        // Returning false leaves the event to the view, so the click still fires after the tip is
        // shown.
        return false;
    }
}
