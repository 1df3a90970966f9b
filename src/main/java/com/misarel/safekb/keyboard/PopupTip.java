/*
 * Shows a key's content description in large text as a non-focusable, cancelable popup placed just
 * above the key. It picks a left, right or centred bubble background depending on how close the
 * key is to the screen edges. showTip is the single entry point, and the text view's tag remembers
 * the last key, so a repeat call for a key whose tip is already showing returns at once.
 */
package com.misarel.safekb.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.misarel.safekb.R;

/**
 * 键盘提示框对象
 *
 */
public class PopupTip extends Dialog {

    private TextView textView;

    private Drawable centerBg;
    private Drawable leftBg;
    private Drawable rightBg;

    private Rect bounds = new Rect();
    /**
     * density from these metrics gives a one-device-pixel-per-dp offset in the vertical position.
     */
    private DisplayMetrics metrics;

    public PopupTip(Context context) {
        super(context, android.R.style.Theme_Panel);
        super.setCancelable(true);
        super.setCanceledOnTouchOutside(true);
        this.metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        super.getWindow().setAttributes(lp);
        // FLAG_NOT_FOCUSABLE stops the tip from taking input focus.
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        this.textView = new TextView(context);
        this.textView.setGravity(Gravity.CENTER);
        this.textView.setPadding(0, 0, 0, 0);
        this.textView.setTextColor(Color.BLACK);
        this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        super.setContentView(this.textView);
        this.centerBg = context.getResources().getDrawable(R.drawable.misarel_kb_img_bg_pop_center);
        this.leftBg = context.getResources().getDrawable(R.drawable.misarel_kb_img_bg_pop_left);
        this.rightBg = context.getResources().getDrawable(R.drawable.misarel_kb_img_bg_pop_right);
    }

    public void showTip(View v) {
        if ((v == this.textView.getTag()) && super.isShowing()) {
            return;
        }
        CharSequence contentDescription = v.getContentDescription();
        // Keys with no description, or only whitespace, show nothing and leave any current tip as
        // it is.
        if (null != contentDescription && !contentDescription.toString().trim().equals("")) {
            v.getGlobalVisibleRect(this.bounds);
            if (super.isShowing()) {
                this.dismiss();
            }
            this.textView.setText(contentDescription);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // y is measured up from the window bottom because of the BOTTOM gravity.
            layoutParams.y = v.getRootView().getHeight() - bounds.bottom - (int) metrics.density;
            // Key width plus half the bubble image width, rounded; a 100 px key with a 60 px image
            // gives 130.
            layoutParams.width = v.getWidth() + (int) (centerBg.getIntrinsicWidth() / 2 + 0.5);
            // A key whose left edge is within a quarter of the left image width of the screen edge
            // uses the left bubble. With an 80 px image the threshold is 20, so a key at left 10
            // gets x = 5.
            if (bounds.left < (int) (leftBg.getIntrinsicWidth() / 4 + 0.5)) {
                layoutParams.x = bounds.left - 5;
                textView.setBackgroundDrawable(leftBg);
            } else if ((v.getRootView().getWidth() - bounds.right) < (int) (centerBg.getIntrinsicWidth() / 4 + 0.5)) {
                layoutParams.x = bounds.right - layoutParams.width + 5;
                textView.setBackgroundDrawable(rightBg);
            } else {
                layoutParams.x = bounds.centerX() - layoutParams.width / 2;
                textView.setBackgroundDrawable(centerBg);
            }
            getWindow().setAttributes(layoutParams);
            super.show();
            this.textView.setTag(v);
        }
    }


}
