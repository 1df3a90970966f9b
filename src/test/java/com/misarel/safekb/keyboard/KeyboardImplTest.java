/*
 * Robolectric tests for the keyboard behind PwdEditText. field builds the view from attribute
 * pairs in a fresh activity and logs listener calls, and touch opens the keyboard dialog. keys and
 * tap reach the character keys, which are the id-less TextViews in the dialog frame, by their
 * text. The tests check the raw value, the masked or echoed display, the listener events, and the
 * read-back calls for regex, intricacy and the secure hash.
 */
package com.misarel.safekb.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misarel.safekb.R;
import com.misarel.safekb.api.GesturesPasswordTools;
import com.misarel.safekb.api.PwdEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardImplTest {

    /**
     * Listener log shared by all fields of a test, with entries "input <text> <length>/<maxlen>"
     * and "down <reason>".
     */
    private final List<String> events = new ArrayList<>();

    /** A PwdEditText with the given settings (attr id, value, ...) in an Activity. */
    private PwdEditText field(Object... attrs) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // attrs alternate attribute id and string value, so it must hold whole pairs.
        for (int i = 0; i < attrs.length; i += 2) {
            builder.addAttribute((Integer) attrs[i], (String) attrs[i + 1]);
        }
        PwdEditText field = new PwdEditText(activity, builder.build());
        activity.setContentView(field);
        field.setOnKeyboardListener(new PwdEditText.OnKeyboardListener() {
            @Override
            public void onInputChanged(CharSequence text, String extra, CharSequence display, int length, int maxlen) {
                events.add("input " + text + " " + length + "/" + maxlen);
            }

            @Override
            public void onKeyboardDown(int reason) {
                events.add("down " + reason);
            }
        });
        return field;
    }

    private Dialog touch(PwdEditText field) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap; idle then runs the posted show,
        // and the newest dialog is the keyboard's.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first, so keys come in layout order; function keys such as delete, hide and the letter
     * switch have ids and are left out.
     */
    private static void keys(View v, List<TextView> out) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                keys(((ViewGroup) v).getChildAt(i), out);
            }
        } else if (v instanceof TextView && View.NO_ID == v.getId()) {
            out.add((TextView) v);
        }
    }

    /** The character keys of the panel shown in the frame, in their order. */
    private static String shownKeys(Dialog dialog) {
        List<TextView> list = new ArrayList<>();
        keys(dialog.findViewById(R.id.misarel_kb_id_dialog_frame), list);
        StringBuilder sb = new StringBuilder();
        for (TextView key : list) {
            sb.append(key.getText());
        }
        return sb.toString();
    }

    /**
     * Each key whose text equals a character is clicked, in the order of chars; a character with
     * no key is skipped.
     */
    private static void tap(Dialog dialog, String chars) {
        List<TextView> list = new ArrayList<>();
        keys(dialog.findViewById(R.id.misarel_kb_id_dialog_frame), list);
        for (char c : chars.toCharArray()) {
            for (TextView key : list) {
                if (key.getText().toString().equals(String.valueOf(c))) {
                    key.performClick();
                }
            }
        }
    }

    /**
     * Sorting both sides compares which keys exist while ignoring their shuffled order.
     */
    private static String sorted(String s) {
        char[] c = s.toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /**
     * keyboardType 2 shows the eleven keys 1-9, '.' and 0. With random set, their order is
     * shuffled, kept while typing and drawn afresh on each showing. Hide reports reason 2 and back
     * reports 0.
     */
    @Test
    public void showsShuffledPanelForTheShowingAndHidesByButtonOrBack() {
        PwdEditText field = field(R.attr.misarel_kb_keyboardType, "2", R.attr.misarel_kb_random, "true");
        Dialog dialog = touch(field);
        assertTrue(dialog.isShowing());
        String order = shownKeys(dialog);
        assertEquals(sorted("123456789.0"), sorted(order));
        assertNotEquals("123456789.0", order);
        tap(dialog, "12");
        assertEquals(order, shownKeys(dialog));

        dialog.findViewById(R.id.misarel_kb_id_dialog_hide).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("down 2", events.get(events.size() - 1));

        touch(field);
        assertTrue(dialog.isShowing());
        assertNotEquals(order, shownKeys(dialog));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertEquals("down 0", events.get(events.size() - 1));
    }

    /**
     * With maxlen 4 the fifth tap is dropped; the field shows one bullet per character while the
     * raw value holds the text.
     */
    @Test
    public void tapsTypeMaskedUpToMaxlenDeleteAndReplaceSelection() {
        PwdEditText field = field(R.attr.misarel_kb_maxlen, "4");
        KeyboardImpl kb = field.getKeyboard();
        Dialog dialog = touch(field);
        tap(dialog, "abcde");
        assertEquals("••••", field.getText().toString());
        assertEquals("abcd", kb.getRawValue());
        assertEquals("input •••• 4/4", events.get(events.size() - 1));

        // Delete removes the character before the cursor: at 2 in "abcd" it takes b and leaves the
        // cursor at 1.
        Selection.setSelection(field.getText(), 2);
        dialog.findViewById(R.id.misarel_kb_id_key_delete).performClick();
        assertEquals("acd", kb.getRawValue());
        assertEquals(1, field.getSelectionStart());

        // Typing over the selection 0..2 of "acd" replaces "ac" with 7, giving "7d".
        Selection.setSelection(field.getText(), 0, 2);
        tap(dialog, "7");
        assertEquals("7d", kb.getRawValue());
        assertEquals("••", field.getText().toString());

        // After closeWindow the frame holds the panel of the ten digit keys; setRawValue replaces
        // the value and refreshes the bullets.
        kb.closeWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sorted("1234567890"), sorted(shownKeys(dialog)));
        kb.setRawValue("xyz");
        assertEquals("xyz", kb.getRawValue());
        assertEquals("•••", field.getText().toString());
    }

    /**
     * Without singleEnc and checkFlag, the raw value is readable and intricacy and hash are empty;
     * with them, the raw value reads empty while the length, intricacy and a 64-character hash are
     * available.
     */
    @Test
    public void readsBackLengthRegexIntricacyAndSecureHash() {
        KeyboardImpl plain = field().getKeyboard();
        plain.setRawValue("Ab1!");
        assertEquals("Ab1!", plain.getRawValue());
        assertEquals(4, plain.getInputLenght());
        // The whole value must match and case is ignored: A passes [a-z0-9!]+, while [a-z]+ fails
        // on 1 and !.
        assertTrue(plain.checkInput("[a-z0-9!]+"));
        assertFalse(plain.checkInput("[a-z]+"));
        assertEquals("", plain.checkIntricacy());
        assertEquals("", plain.getSecureHash());

        KeyboardImpl secure = field(R.attr.misarel_kb_singleEnc, "true", R.attr.misarel_kb_checkFlag, "true").getKeyboard();
        KeyboardImpl confirm = field(R.attr.misarel_kb_singleEnc, "true", R.attr.misarel_kb_checkFlag, "true").getKeyboard();
        secure.setRawValue("Ab1!");
        confirm.setRawValue("Ab1!");
        assertEquals("", secure.getRawValue());
        assertEquals(4, secure.getInputLenght());
        assertEquals("73", secure.checkIntricacy());
        String hash = secure.getSecureHash();
        assertEquals(64, hash.length());
        // Two fields given equal input produce equal hashes.
        assertEquals(hash, confirm.getSecureHash());
        // Calling updateHashOffset or updateHashRandom on one keyboard changes the hash the other
        // computes, so that state is shared; confirm's value is set again before each comparison.
        secure.updateHashOffset();
        confirm.setRawValue("Ab1!");
        assertNotEquals(hash, confirm.getSecureHash());
        String offsetHash = confirm.getSecureHash();
        secure.updateHashRandom();
        confirm.setRawValue("Ab1!");
        assertNotEquals(offsetHash, confirm.getSecureHash());
    }

    /**
     * A gesture character with action UP is appended like a tap and reported to the listener;
     * deleteChar drops the last character.
     */
    @Test
    public void gestureInputAddsMaskedCharAndTellsTheApp() {
        KeyboardImpl kb = field().getKeyboard();
        kb.setRawValue("1");
        assertTrue(kb.dispatchHandInput("5", GesturesPasswordTools.GESTURES_ACTION.UP));
        assertEquals("15", kb.getRawValue());
        assertEquals(2, kb.getInputLenght());
        assertEquals("input 15 1/2", events.get(events.size() - 1));
        assertTrue(kb.deleteChar());
        assertEquals("1", kb.getRawValue());
    }

    /**
     * echo shows typed characters instead of bullets, and the letter switch key makes the next
     * letter upper case; with cancelable false, a full back press keeps the dialog open.
     */
    @Test
    public void echoShowsCharsShiftTypesUpperCaseAndBackKeepsUncancelable() {
        PwdEditText field = field(R.attr.misarel_kb_echo, "true", R.attr.misarel_kb_cancelable, "false");
        Dialog dialog = touch(field);
        tap(dialog, "a");
        dialog.findViewById(R.id.misarel_kb_id_key_switch_kb_letter).performClick();
        tap(dialog, "B");
        assertEquals("aB", field.getText().toString());
        assertEquals("aB", field.getKeyboard().getRawValue());

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }

    /**
     * keyboardType 1 is the symbols panel; each tap of the two-key string adds two characters, and
     * delete removes one.
     */
    @Test
    public void symbolsReadBackAndDeleteOnTheSymbolsKeyboard() {
        PwdEditText field = field(R.attr.misarel_kb_keyboardType, "1");
        Dialog dialog = touch(field);
        for (int i = 0; i < 3; i++) {
            tap(dialog, "£¥");
        }
        assertEquals("£¥£¥£¥", field.getKeyboard().getRawValue());
        dialog.findViewById(R.id.misarel_kb_id_key_delete).performClick();
        assertEquals("£¥£¥£", field.getKeyboard().getRawValue());
    }

    /**
     * closeWindow and showKeyboard work before any touch: the frame already holds a SpecialPanel,
     * and the shown dialog takes taps.
     */
    @Test
    public void appCallsWorkBeforeTheFieldIsTouched() {
        KeyboardImpl kb = field().getKeyboard();
        kb.closeWindow();
        assertTrue(((ViewGroup) kb.findViewById(R.id.misarel_kb_id_dialog_frame)).getChildAt(0) instanceof SpecialPanel);
        kb.showKeyboard(false);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog, "a");
        assertEquals("a", kb.getRawValue());
    }

    /**
     * Delete with the cursor at 0 removes nothing, and a malformed pattern makes checkInput return
     * false.
     */
    @Test
    public void deleteAtStartAndBadRegexChangeNothing() {
        PwdEditText field = field();
        KeyboardImpl kb = field.getKeyboard();
        Dialog dialog = touch(field);
        tap(dialog, "ab");
        Selection.setSelection(field.getText(), 0);
        dialog.findViewById(R.id.misarel_kb_id_key_delete).performClick();
        assertEquals("ab", kb.getRawValue());
        assertFalse(kb.checkInput("[a-"));
    }
}
