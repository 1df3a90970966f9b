/*
 * Digit panel on the num layout. bindKeys registers the group 1 keys, then the delete key, then
 * groups 2 to 4, and each attach loads digit characters into them through setKeys. The digit order
 * is created once by shuffling "1234567890" and saved under "mNumKeys". SpecialPanel and
 * SymbolPanel read and write that same store key.
 */
package com.misarel.safekb.keyboard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.misarel.safekb.R;

public class ShiftPanel extends KeyPanel {

    public ShiftPanel(KeyboardImpl kb) {
        super(kb, R.layout.misarel_kb_layout_num);
    }

    private void loadKeys() {
        String keys = store.getString("mNumKeys");
        if (TextUtils.isEmpty(keys)) {
            // The flag passed is true whenever keyboard.numRandom is set; otherwise it is whatever
            // mViewAttr.random() returns.
            keys = StringShuffler.shuffle("1234567890", keyboard.numRandom ? keyboard.numRandom : keyboard.mViewAttr.random());
            store.putString("mNumKeys", keys);
        }

        super.setKeys(keys.toCharArray());
    }

    @Override
    protected void bindKeys() {
        super.bindKeys();

        ViewGroup kc = this.findViewById(R.id.misarel_kb_id_group_1);
        View key = null;
        for (int i = 0; i < kc.getChildCount(); i++) {
            key = kc.getChildAt(i);
            super.addKey(key);
        }

        // The delete key sits outside the groups, so it is added on its own between group 1 and
        // group 2.
        key = this.findViewById(R.id.misarel_kb_id_key_delete);
        super.addKey(key);

        kc = this.findViewById(R.id.misarel_kb_id_group_2);
        for (int i = 0; i < kc.getChildCount(); i++) {
            key = kc.getChildAt(i);
            super.addKey(key);
        }

        kc = this.findViewById(R.id.misarel_kb_id_group_3);
        for (int i = 0; i < kc.getChildCount(); i++) {
            key = kc.getChildAt(i);
            super.addKey(key);
        }

        kc = this.findViewById(R.id.misarel_kb_id_group_4);
        for (int i = 0; i < kc.getChildCount(); i++) {
            key = kc.getChildAt(i);
            super.addKey(key);
        }
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Keys are loaded only after the base attach handling has run.
        this.loadKeys();
    }

    /**
     * Reports no view as handled, whatever view is passed.
     */
    @Override
    protected boolean isHandled(View v) {
        return false;
    }

}
