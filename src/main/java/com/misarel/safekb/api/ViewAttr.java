/*
 * Reads the keyboard attributes of a PwdEditText from its layout, once, into final fields with
 * built-in defaults. Only keyseed can change after construction: flushKeyseed sets it from a
 * decimal string or from a fresh random long.
 */
package com.misarel.safekb.api;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.misarel.safekb.R;

import java.security.SecureRandom;

/**
 * 密码框的键盘设置，取自布局中 PwdEditText 的属性
 */
public class ViewAttr {

    private final boolean echo;
    private final int maxlen;
    private final int keyboardType;
    private final float volume;
    private final boolean singleEnc;
    private final boolean checkFlag;
    private final int style;
    private final boolean random;
    private final boolean cancelable;
    /**
     * The only mutable setting, and it is never unset: the constructor always fills it.
     */
    private long keyseed;

    public ViewAttr(Context context, AttributeSet attrs) {
        // The TypedArray must be read fully before the recycle below; reading it afterwards is not
        // allowed by Android.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PwdEditText);
        echo = a.getBoolean(R.styleable.PwdEditText_misarel_kb_echo, false);
        // Defaults when the attribute is missing: 16 for maxlen, 0 for the int and float settings,
        // false for the flags except cancelable, which is true.
        maxlen = a.getInt(R.styleable.PwdEditText_misarel_kb_maxlen, 16);
        keyboardType = a.getInt(R.styleable.PwdEditText_misarel_kb_keyboardType, 0);
        volume = a.getFloat(R.styleable.PwdEditText_misarel_kb_volume, 0f);
        singleEnc = a.getBoolean(R.styleable.PwdEditText_misarel_kb_singleEnc, false);
        checkFlag = a.getBoolean(R.styleable.PwdEditText_misarel_kb_checkFlag, false);
        style = a.getInt(R.styleable.PwdEditText_misarel_kb_style, 0);
        random = a.getBoolean(R.styleable.PwdEditText_misarel_kb_random, false);
        cancelable = a.getBoolean(R.styleable.PwdEditText_misarel_kb_cancelable, true);
        a.recycle();
        // An empty string selects the random branch, so every instance starts with its own random
        // seed.
        flushKeyseed("");
    }

    public boolean echo() {
        return echo;
    }

    public int maxlen() {
        return maxlen;
    }

    public int keyboardType() {
        return keyboardType;
    }

    public float volume() {
        return volume;
    }

    public boolean singleEnc() {
        return singleEnc;
    }

    public boolean checkFlag() {
        return checkFlag;
    }

    public int style() {
        return style;
    }

    public boolean random() {
        return random;
    }

    public boolean cancelable() {
        return cancelable;
    }

    public long keyseed() {
        return keyseed;
    }

    /**
     * 更换密钥种子：给定数字则用之，否则随机生成
     */
    public void flushKeyseed(String seed) {
        // Null or empty gives a random long; otherwise the text must be a decimal long: "42" gives
        // 42, "-7" gives -7, and "abc" or a value beyond the long range throws
        // NumberFormatException.
        keyseed = TextUtils.isEmpty(seed) ? new SecureRandom().nextLong() : Long.parseLong(seed);
    }

    @Override
    public String toString() {
        // keyseed is not part of the string.
        return "ViewAttr{echo=" + echo + ", maxlen=" + maxlen + ", keyboardType=" + keyboardType
                + ", volume=" + volume + ", singleEnc=" + singleEnc + ", checkFlag=" + checkFlag
                + ", style=" + style + ", random=" + random + ", cancelable=" + cancelable + "}";
    }
}
