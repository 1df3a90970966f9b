/*
 * A dialog showing a title, a message and a bar of buttons, inflated from a layout. Callers set
 * the texts and add buttons one at a time, passing last=true for the final one so that dividers
 * fall only between buttons.
 */
package tech.belnevex.core.gray;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tech.belnevex.core.R;

/**
 * 灰度发布提示框：标题、内容和一排按钮
 */
public class GrayDialog extends Dialog {
    private final TextView titleView;
    private final TextView contentView;
    private final LinearLayout buttonBar;

    public GrayDialog(Activity activity) {
        // Bound to the given activity, so it must be shown while that activity is alive.
        super(activity);
        // The content must be set before the lookups below, or they return null.
        setContentView(R.layout.core_gray_dialog);
        titleView = findViewById(R.id.core_gray_title);
        contentView = findViewById(R.id.core_gray_content);
        buttonBar = (LinearLayout) findViewById(R.id.core_gray_buttons);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    /**
     * Adds a button to the bar; every button but the last is followed by a divider. A dialog without
     * buttons can be cancelled; one with buttons can't.
     */
    public void addButton(Context context, String text, boolean last, View.OnClickListener listener) {
        // Any added button makes the dialog non-cancelable, so a listener must dismiss it; the
        // plain Button does not close the dialog on click.
        setCancelable(false);
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(listener);
        // Zero width with weight 1 gives every button an equal share of the bar: three buttons
        // each take a third, less the dividers.
        buttonBar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (!last) {
            // Passing last as false, false, true for three buttons gives button, divider, button,
            // divider, button.
            View divider = new View(context);
            divider.setBackgroundResource(R.color.core_gray_divider);
            // The divider is 1 px wide and spans the bar's full height.
            buttonBar.addView(divider, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
