/*
 * Abstract base for a secure keyboard view that is tied to one PwdEditText for its whole life. The
 * constructor takes the field's ViewAttr and copies two of its flags; subclasses implement
 * showing, hiding, editing and the encrypted read-outs declared below. The protected helpers pass
 * input changes and keyboard-down events to whatever listener the field holds at that moment, and
 * put one chosen panel into a frame inside this view.
 */
package com.misarel.safekb.api;

import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.misarel.safekb.keyboard.KeyPanel;

/**
 * 安全键盘基类：键盘视图，绑定一个密码框
 */
public abstract class Keyboard extends LinearLayout {

    /**
     * Its listener is read on every dispatch, not cached, so a listener set after the keyboard is
     * built still gets events.
     */
    protected PwdEditText bindView;

    protected InputMethodManager imm;

    /**
     * The same object as bindView.attr, not a copy, so a keyseed change made through either
     * reference is seen by both.
     */
    public ViewAttr mViewAttr;

    /**
     * Copied once, which can't go stale: singleEnc and checkFlag are final in ViewAttr.
     */
    protected boolean singleEncrypt;

    protected boolean checkFlag;

    public Keyboard(Context context, PwdEditText view) {
        super(context);
        setOrientation(VERTICAL);
        this.bindView = view;
        this.mViewAttr = view.attr;
        this.singleEncrypt = mViewAttr.singleEnc();
        this.checkFlag = mViewAttr.checkFlag();
        this.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 通知应用输入已改变
     */
    protected void dispatchInputChanged(CharSequence text, String extra, CharSequence display, int length, int maxlen) {
        // With no listener set, the event is dropped without error.
        if (null != bindView.listener) {
            bindView.listener.onInputChanged(text, extra, display, length, maxlen);
        }
    }

    /**
     * 通知应用键盘已收起
     */
    protected void dispatchDownChanged(int reason) {
        if (null != bindView.listener) {
            bindView.listener.onKeyboardDown(reason);
        }
    }

    /**
     * 在框架中显示指定面板
     */
    protected void dispatchNativeKB(KeyPanel[] panels, int frameId, int panelId) {
        // frameId must name a ViewGroup inside this keyboard, and panelId must be a valid index
        // into panels.
        ViewGroup frame = findViewById(frameId);
        // Clearing first keeps exactly one panel in the frame; it also detaches a panel that is
        // already shown, so adding it again does not fail for having a parent.
        frame.removeAllViews();
        frame.addView(panels[panelId]);
    }

    /**
     * 键盘窗口宽高：屏宽，高度随内容
     */
    protected int[] getMeasuredSize() {
        // The second value is the WRAP_CONTENT constant (-2), not a pixel height, so callers must
        // use it as a layout parameter.
        return new int[]{getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT};
    }

    public abstract void showKeyboard(boolean force);

    public abstract void hideKeyboard(int reason);

    protected abstract void initDisplay();

    public abstract boolean isXchar();

    public abstract boolean setSpaceEnabled(boolean enabled);

    public abstract void setXchar(boolean value);

    public abstract void setNumRundom(boolean numRundom);

    public abstract void setHideSymbol(boolean hideSymbol);

    public abstract void setRawValue(CharSequence text);

    public abstract void updateHashOffset();

    public abstract void updateHashRandom();

    public abstract int getInputLenght();

    public abstract String getRawValue();

    public abstract void setDownStyle(int i, String s, int i1, int i2);

    public abstract Boolean checkInput(String regex);

    public abstract String getRSAText(String uid);

    public abstract String[] getEncValue(String uid);

    public abstract String getSecureRSAAndAESWithUUID(String ranKey1, String ranKey2, String uid);

    public abstract String[] getSecureTextWithUUID(String secKey, String uuid, String serverPublicKey);

    public abstract String checkIntricacy();

    public abstract String getSecureHash();
}
