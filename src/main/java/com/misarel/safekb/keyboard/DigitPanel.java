/*
 * The letter-and-number panel. Its key order is built once per popup, shuffled or not according to
 * the random attribute, and kept in the panel's store, so case toggles and re-attaching reuse it
 * until a window close clears the store. The characters go, in order, to the character keys
 * collected from four groups; the case key and the delete key are bound as special keys.
 */
package com.misarel.safekb.keyboard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.misarel.safekb.R;

/**
 * 字母数字面板：第1组数字，第2、3组字母，第4组符号
 */
public class DigitPanel extends KeyPanel {

    /**
     * Not reset when the store is cleared, so the panel reopens in the case it was left in.
     */
    private boolean upper = false;

    public DigitPanel(KeyboardImpl kb) {
        super(kb, R.layout.misarel_kb_layout_digit);
    }

    private void loadKeys() {
        // The stored order is always lower case; case is applied afresh on each load.
        String keys = store.getString("mDigitKeys");
        if (TextUtils.isEmpty(keys)) {
            boolean random = keyboard.mViewAttr.random();
            // 10 digits, 26 letters and 10 symbols make 46 characters; if there are fewer
            // character keys, the last characters are not shown.
            keys = StringShuffler.shuffle("1234567890", random)
                    + StringShuffler.shuffle("qwertyuiopasdfghjklzxcvbnm", random)
                    + StringShuffler.shuffle("-_.@#$%&*!", random);
            store.putString("mDigitKeys", keys);
        }
        if (upper) {
            // Only letters change, so digits and symbols keep their places when the case flips.
            keys = keys.toUpperCase();
        }
        super.setKeys(keys.toCharArray());
    }

    @Override
    protected void bindKeys() {
        super.bindKeys();
        // The group order fixes the mapping: group 1's keys get the digit part of the string
        // first.
        int[] groups = {R.id.misarel_kb_id_group_1, R.id.misarel_kb_id_group_2,
                R.id.misarel_kb_id_group_3, R.id.misarel_kb_id_group_4};
        for (int id : groups) {
            ViewGroup kc = this.findViewById(id);
            for (int i = 0; i < kc.getChildCount(); i++) {
                super.addKey(kc.getChildAt(i));
            }
        }
        // These two keys have ids, so addKey binds them without adding them to the character keys.
        super.addKey(this.findViewById(R.id.misarel_kb_id_key_switch_kb_letter));
        super.addKey(this.findViewById(R.id.misarel_kb_id_key_delete));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Keys are filled each time the panel is attached; init() must have bound them before, or
        // setKeys has no keys to fill.
        this.loadKeys();
    }

    /**
     * 大小写切换键
     */
    @Override
    protected boolean isHandled(View v) {
        if (R.id.misarel_kb_id_key_switch_kb_letter != v.getId()) {
            return false;
        }
        // Flips the case and marks the key as selected while upper case is on; returning true
        // stops onClick from treating it as input.
        upper = !upper;
        v.setSelected(upper);
        loadKeys();
        return true;
    }
}
