/*
 * Builds a symbol-key panel from the sign layout. bindKeys registers every child of four key
 * groups with the base panel, and each attach fills those keys from a symbol sequence kept in the
 * store under "mLowerSignKeys". The sequence is shuffled once by StringShuffler and saved, and
 * later attaches read the saved value back. The arrangement therefore stays the same until that
 * entry is cleared.
 */
package com.misarel.safekb.keyboard;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misarel.safekb.R;

public class LetterPanel extends KeyPanel {

    public LetterPanel(KeyboardImpl kb) {
        super(kb, R.layout.misarel_kb_layout_sign);
    }

    @Override
    protected void bindKeys() {
        super.bindKeys();

        // Children are registered group by group, 1 through 4, so addKey receives them in layout
        // order within each group.
        ViewGroup kc = this.findViewById(R.id.misarel_kb_id_group_1);
        View key = null;
        for (int i = 0; i < kc.getChildCount(); i++) {
            key = kc.getChildAt(i);
            super.addKey(key);
        }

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
        this.refreshSignKeys(true);
    }

    private void refreshSignKeys(boolean displayLower) {
        String symbols = store.getString("mLowerSignKeys");
        // TextUtils.isEmpty treats both a missing (null) and an empty entry as absent, so either
        // case triggers a new shuffle.
        if (TextUtils.isEmpty(symbols)) {
            String signs = "-/:;()$&@\".,?!'[]{}#%^*+=_\\|~<>€£¥•"; // €£¥•
            symbols = StringShuffler.shuffle(signs, keyboard.mViewAttr.random());
            store.putString("mLowerSignKeys", symbols);
        }

        TextView keySwitchKb = this.findViewById(R.id.misarel_kb_id_key_switch_kb_letter);
        // onAttachedToWindow passes true here, which makes the expression false, so the switch key
        // is always left unselected on attach.
        keySwitchKb.setSelected(!displayLower && !keySwitchKb.isSelected());

        super.setKeys(symbols.toCharArray());
        super.onAttachedToWindow();
    }
}
