/*
 * Implements an on-screen password keyboard shown in a dialog, keeping each accepted character
 * only as a separately encrypted entry in encryptedChars. Three parallel lists sit alongside it: a
 * character class, a case class and a position-dependent hash. Typed input, gesture input,
 * deletion and setRawValue all edit the four lists at matching indices, and the bound PwdEditText
 * is rewritten from them, with decrypted text when echo is on and bullets otherwise. initPanels
 * fills the panel array and sets the view tag that initDisplay waits for, so layout happens only
 * once panels exist. The export methods hand the stored entries, or their decryption, to
 * SafeKBCrypter and pick a path by its mSecType.
 */
package com.misarel.safekb.keyboard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.misarel.safekb.R;
import com.misarel.safekb.api.MisarelKBSettings;
import com.misarel.safekb.api.GesturesPasswordTools;
import com.misarel.safekb.api.Keyboard;
import com.misarel.safekb.api.PwdEditText;
import com.misarel.safekb.api.UiHelper;
import com.misarel.safekb.sec.SafeKBCrypter;
import com.misarel.safekb.support.SafeKBLog;
import com.misarel.safekb.support.SlowCallTimer;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class KeyboardImpl extends Keyboard {

    /**
     * Filled by initPanels in the order DigitPanel, LetterPanel, SymbolPanel, ShiftPanel,
     * SpecialPanel, and null until then.
     */
    private KeyPanel[] panels = new KeyPanel[5];

    /**
     * One encrypted entry per character, in display order. charClasses, caseClasses and hashes are
     * updated at the same index on every insert and removal, so position n in each list describes
     * the same character.
     */
    private List<byte[]> encryptedChars = new ArrayList<>();
    /**
     * charType codes: 1 for a digit, 2 for a letter, 4 for anything else.
     */
    private List<CharType> charClasses = new ArrayList<>();
    /**
     * caseType codes: 1 for lowercase, 2 for uppercase, 0 for a non-letter.
     */
    private List<CharType> caseClasses = new ArrayList<>();

    //标识数字键盘是否伪随机 true 是 false 否
    public boolean numRandom = true;

    //标识空格键是否可用
    private boolean spaceEnabled = false;

    /**
     * Only stored and returned through setXchar and isXchar.
     */
    private boolean xcharEnabled = false;

    /**
     * Loaded in showKeyboard and released in hideKeyboard.
     */
    public KeySoundPlayer soundPlayer = new KeySoundPlayer();

    //每个输入字符对应的哈希
    protected List<HashEntry> hashes = new ArrayList<>();

    //键盘对话框
    private KeyboardDialog dialog;

    /**
     * Static, so the uuid last passed to getSecureTextWithUUID is shared by every instance.
     */
    private static String uuid = "";

    /**
     * When true, initDisplay hides group 4 of the digit panel.
     */
    private boolean hideSymbol;


    /**
     * The dialog is created and initialised before the layout is inflated into this view; panels
     * are not built here, so they stay null until initPanels.
     */
    public KeyboardImpl(Context context, PwdEditText view) {
        super(context, view);
        this.dialog = new KeyboardDialog(this);
        this.dialog.init();
        LayoutInflater.from(context).inflate(R.layout.misarel_kb_layout_dialog, this);
    }

    /**
     * Maps A–Z to 2, a–z to 1 and everything else to 0; for example 'Q' gives 2 and '7' gives 0.
     */
    private CharType caseType(char c) {
        if (c < 0) {
            return new CharType(0);
        } else if (c >= 'A' && c <= 'Z') {
            // 大写
            return new CharType(2);
        } else if (c >= 'a' && c <= 'z') {
            // 小写
            return new CharType(1);
        } else {
            return new CharType(0);
        }
    }

    /**
     * Letters of either case share code 2 and non-ASCII characters fall to 4. The codes are
     * distinct bits, so checkIntricacy can sum distinct ones; for example '5' gives 1, 'b' gives 2
     * and '@' gives 4.
     */
    private CharType charType(char c) {
        if (c < 0) {
            return new CharType(0);
        } else if (c >= '0' && c <= '9') {
            // 数字
            return new CharType(1);
        } else if (c >= 'A' && c <= 'Z') {
            // 大写
            return new CharType(2);
        } else if (c >= 'a' && c <= 'z') {
            // 小写
            return new CharType(2);
        } else {
            // 字符
            return new CharType(4);
        }
    }

    /**
     * 加密显示
     */
    private StringBuffer refreshDisplay(boolean force, boolean update) {
        // Rewrites the view only when force is set or the view's length differs from the rebuilt
        // text. update additionally fires dispatchInputChanged. Returns the rebuilt text, or null
        // when no view is bound.
        StringBuffer buf = buildDisplayText();
        if (null == this.bindView) {
            return null;
        }
        // Length is the only drift check, so a view with the right length but different content is
        // left alone unless force is set.
        if (force || buf.length() != this.bindView.length()) {
            this.bindView.getText().clear();
            for (int index = 0; index < buf.length(); index++) {
                String dispstr = "" + buf.charAt(index);
                this.bindView.getText().append(dispstr);
            }
            // 保持光标位置
            int start = this.bindView.getSelectionStart();
            int end = this.bindView.getSelectionEnd();
            UiHelper.setSelection(this.bindView.getText(), start, end);
            if (update) {
                super.dispatchInputChanged(this.bindView.getText(), "", buf,
                        buf.length(), this.mViewAttr.maxlen());
            }
        }
        return buf;
    }

    /**
     * 构建显示内容
     */
    private StringBuffer buildDisplayText() {
        // With echo on each entry is decrypted and appended, and an entry that decrypts to null is
        // skipped, which shortens the text. With echo off each entry becomes exactly one bullet.
        StringBuffer buffer = new StringBuffer();
        if (encryptedChars.size() > 0) {
            boolean echo = this.mViewAttr.echo();
            for (int index = 0; index < encryptedChars.size(); index++) {
                if (echo) {
                    String outstr = SafeKBCrypter
                            .newSM4Decrypt(encryptedChars.get(index));
                    if (null != outstr) {
                        buffer.append(outstr);
                    }
                } else {
                    buffer.append("•");
                }
            }
        }
        return buffer;
    }

    /**
     * A second call while the dialog is visible changes nothing. Otherwise it hides the system
     * keyboard, optionally clears input, flushes the keyseed, then shows the dialog and the
     * configured panel.
     */
    @Override
    public void showKeyboard(boolean force) {
        // 弹出键盘
        if (this.dialog.isShowing()) {
            return;
        }
        SafeKBLog.logInfo(mViewAttr.toString());

        if (null != this.imm && null != this.bindView) {
            //隐藏系统键盘
            this.imm.hideSoftInputFromWindow(this.bindView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // force wipes all stored characters and their hashes before the keyboard appears.
        if (force) {
            setRawValue("");
        }
        mViewAttr.flushKeyseed("");
        this.dialog.show();
        SlowCallTimer.startTiming();
        // The keyboardType from the view attributes selects the panel passed to showPanel.
        showPanel(mViewAttr.keyboardType());
        // Each non-null panel receives WINDOW_OPEN after the panel is shown.
        notifyWindowEvent(KeyPanel.WindowEvent.WINDOW_OPEN);
        SlowCallTimer.checkElapsed();
        //加载按键声音
        soundPlayer.playSound(this.getContext().getApplicationContext(),
                mViewAttr.volume());
    }


    /**
     * 隐藏键盘
     */
    @Override
    public void hideKeyboard(int reason) {
        // reason is handed to dispatchDownChanged; within this class it is 0 from the back key and
        // 2 from the hide button. The sound pool is freed first, and WINDOW_CLOSE goes out only
        // after the dialog is dismissed.
        SlowCallTimer.startTiming();
        soundPlayer.release();
        this.dialog.dismiss();
        SlowCallTimer.checkElapsed();
        notifyWindowEvent(KeyPanel.WindowEvent.WINDOW_CLOSE);
        super.dispatchDownChanged(reason);
    }

    /**
     * 初始化键盘布局参数
     */
    @Override
    protected synchronized void initDisplay() {
        // Returns until initPanels has set the tag; this keeps the panel loop below from calling
        // init on null panels when setHideSymbol runs early.
        if (null == this.getTag()) {
            return;
        }
        // singleEncrypt and checkFlag are copied from the view attributes only here, so later
        // attribute changes apply on the next initDisplay.
        this.singleEncrypt = this.mViewAttr.singleEnc();
        this.checkFlag = this.mViewAttr.checkFlag();

        // Style 1 hides the hide button, 2 the title bar and 3 the divider line; any other value
        // shows all three. Only style 0 enables the input-method window animation.
        int style = this.mViewAttr.style();
        //按样式设置各部件可见性
        this.findViewById(R.id.misarel_kb_id_dialog_hide).setVisibility(
                1 == style ? View.GONE : View.VISIBLE);
        this.findViewById(R.id.misarel_kb_id_dialog_titlebar).setVisibility(2 == style ? View.GONE : View.VISIBLE);
        this.findViewById(R.id.misarel_kb_id_dialog_line).setVisibility(3 == style ? View.GONE : View.VISIBLE);
        //绑定关闭按钮
        this.findViewById(R.id.misarel_kb_id_dialog_hide).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardImpl.this.onHideClicked();
                    }
                });

        // 设定键盘高宽
        int[] mdKeybdSize = getMeasuredSize();
        WindowManager.LayoutParams lps = this.dialog.getWindow().getAttributes();
        lps.windowAnimations = (0 == style ? android.R.style.Animation_InputMethod
                : 0);
        lps.gravity = Gravity.BOTTOM;
        lps.width = mdKeybdSize[0];
        lps.height = mdKeybdSize[1];
        this.dialog.getWindow().setAttributes(lps);
        // Runs on every initDisplay call, including each repeat triggered by setHideSymbol.
        for (KeyPanel panel : panels) {
            panel.init();
        }
        //设置图标和标题
        ((ImageView) this
                .findViewById(R.id.misarel_kb_id_dialog_logo)).setImageResource(MisarelKBSettings.iconResId());
        ((TextView) this.findViewById(R.id.misarel_kb_id_dialog_title))
                .setText(MisarelKBSettings.title());

        // Only hides the group; no branch here sets it back to visible.
        if (hideSymbol) {
            View layout = panels[0].findViewById(R.id.misarel_kb_id_group_4);
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isXchar() {
        return this.xcharEnabled;
    }

    /**
     * 监听系统按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the dialog is showing and the view attributes allow
        // cancelling; returning false lets the event propagate. Other keys go to the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            boolean handled = false;
            boolean disWin = this.dialog.isShowing();
            if (disWin && this.mViewAttr.cancelable()) {
                hideKeyboard(0);
                handled = true;
            }
            return handled;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Hides with reason 2 and returns that same code.
     */
    protected int onHideClicked() {
        this.hideKeyboard(2);
        return 2;
    }

    /**
     * 获取空格键的状态，可设置是否能点击
     */
    public boolean isSpaceEnabled() {
        return this.spaceEnabled;
    }

    /**
     * 设置空格键是否可用
     */
    @Override
    public boolean setSpaceEnabled(boolean enabled) {
        // Returns the value just stored.
        this.spaceEnabled = enabled;
        return this.spaceEnabled;
    }

    @Override
    public void setXchar(boolean value) {
        this.xcharEnabled = value;
    }

    /**
     * 设置数字键盘是否伪随机
     */
    @Override
    public void setNumRundom(boolean numRundom) {
        // Read by closeWindow to decide whether the special panel gets WINDOW_CLOSE.
        numRandom = numRundom;
    }

    @Override
    public void setHideSymbol(boolean hideSymbol) {
        // initDisplay applies the flag at once if panels exist; before initPanels it only stores
        // it.
        this.hideSymbol = hideSymbol;
        this.initDisplay();
    }

    /**
     * 显示指定面板
     */
    private void showPanel(int panelId) {
        // Passes the whole panel array, the dialog frame id and the chosen index to the base
        // class.
        super.dispatchNativeKB(panels, R.id.misarel_kb_id_dialog_frame, panelId);
    }

    /**
     * 触发面板事件
     * @param event
     */
    protected void notifyWindowEvent(KeyPanel.WindowEvent event) {
        // Null panels are skipped, so this can be called before initPanels without failing.
        for (KeyPanel panel : panels) {
            if (null == panel) {
                continue;
            }
            panel.handleWindowEvent(event);
        }
    }

    /**
     * 处理按键输入的字符
     *
     * @return 是否已输入
     */
    public boolean dispatchInput(String strChar) {
        // Inserts one typed character at the cursor, replacing any selection. Only strChar's first
        // character is encrypted and classified, although echo mode displays the whole string.
        Log.i("KeyboardImpl", "[dispatchInput] mChar length=000===" + (null == strChar ? 0 : strChar.length()));
        SlowCallTimer.startTiming();
        // 刷新显示
        StringBuffer dispstr = refreshDisplay(false, true);
        if (null == dispstr) {
            return false;
        }
        // 达到最大输入
        if (dispstr.length() >= this.mViewAttr.maxlen() || TextUtils.isEmpty(strChar)) {
            return false;
        }
        //获取选择文本的位置
        int startPoint = this.bindView.getSelectionStart();
        int endPoint = this.bindView.getSelectionEnd();
        Log.i("KeyboardImpl", "[dispatchInput] mSelectionStart====" + startPoint);
        if (!UiHelper.isSelectionValid(this.bindView.getText(), startPoint,
                endPoint)) {
            return false;
        }
        // A selection is removed from the buffer, the lists and the view alike. For "abcd" with
        // selection 1–3 this leaves "ad" with the cursor at 1, and the new character lands between
        // a and d.
        if (startPoint < endPoint) {
            dispstr.delete(startPoint, endPoint);
            removeRange(startPoint, endPoint);
            this.bindView.getText().delete(startPoint, endPoint);
        }
        // 设置光标位置
        startPoint = this.bindView.getSelectionStart();
        // A cursor outside the text is moved to the end.
        if (startPoint < 0 || startPoint > this.bindView.length()) {
            startPoint = this.bindView.length();
            UiHelper.setSelection(this.bindView.getText(), startPoint);
        }
        // 更新显示内容
        dispstr.insert(startPoint,
                mViewAttr.echo() ? strChar : "•");

        // 数据编码
        byte[] scrybyte = SafeKBCrypter.newSM4Encrypt(strChar.charAt(0));
        if (null == scrybyte) {
            return false;
        }
        // The same index is used in all four lists and in the view insert below, keeping them
        // aligned.
        encryptedChars.add(startPoint, scrybyte);

        charClasses.add(startPoint, charType(strChar.charAt(0)));
        // 大小写验证
        caseClasses.add(startPoint, caseType(strChar.charAt(0)));
        // 计算哈希
        addSecureHash(strChar.charAt(0), startPoint);

        Log.i("KeyboardImpl", "[dispatchInput] mSelectionEnd==mHashArray size==" + this.hashes.size());
        // 更新显示内容
        this.bindView.getText().insert(startPoint,
                mViewAttr.echo() ? strChar : "•");

        // Listeners receive the view text, the display buffer, its length and maxlen.
        super.dispatchInputChanged(this.bindView.getText(), "",
                dispstr, dispstr.length(), this.mViewAttr.maxlen());
        SlowCallTimer.checkElapsed();
        return true;
    }

    /**
     * 处理手势输入的字符
     *
     * @return 是否已输入
     */
    public boolean dispatchHandInput(String strChar, GesturesPasswordTools.GESTURES_ACTION act) {
        // Gesture input always appends at the end, ignores selection and maxlen, and never writes
        // to the bound view. Listeners receive getRawValue(), which is empty under singleEncrypt,
        // and the literal "buffInput" as the text argument.
        Log.i("KeyboardImpl", "[dispatchHandInput] mChar length=111===" + (null == strChar ? 0 : strChar.length()));
        Log.i("KeyboardImpl", "[dispatchHandInput] singleEncrypt=111===" + this.singleEncrypt);
        SlowCallTimer.startTiming();
        if (TextUtils.isEmpty(strChar)) {
            return false;
        }
        //获取选择文本的位置
        int startPoint = encryptedChars.size();
        Log.i("KeyboardImpl", "[dispatchHandInput] mSelectionStart=111===" + startPoint);
        // 数据编码
        byte[] scrybyte = SafeKBCrypter
                .newSM4Encrypt(strChar.charAt(0));
        if (null == scrybyte) {
            return false;
        }
        encryptedChars.add(startPoint, scrybyte);
        charClasses.add(startPoint, charType(strChar.charAt(0)));
        caseClasses.add(startPoint, caseType(strChar.charAt(0)));
        addSecureHash(strChar.charAt(0), startPoint);
        Log.i("KeyboardImpl", "[dispatchHandInput] input size=111===" + this.encryptedChars.size());
        super.dispatchInputChanged(getRawValue(), "", "buffInput", strChar.length(), this.encryptedChars.size());
        SlowCallTimer.checkElapsed();
        return true;
    }

    /**
     * onDelete删除事件
     */
    protected boolean deleteChar() {
        // Deletes the selection or, with a bare cursor, the character before it. A cursor at 0
        // removes nothing yet still notifies listeners and returns true.
        SlowCallTimer.startTiming();
        StringBuffer dispstr = refreshDisplay(false, true);
        // No stored text, or no bound view (refreshDisplay returns null), returns false.
        if (TextUtils.isEmpty(dispstr)) {
            return false;
        }
        int start = this.bindView.getSelectionStart();
        int end = this.bindView.getSelectionEnd();
        if (!UiHelper.isSelectionValid(this.bindView.getText(), start, end)) {
            return false;
        }
        if (start < end) {
            //删除文本中被选中的一段内容
            dispstr.delete(start, end);
            removeRange(start, end);
            this.bindView.getText().delete(start, end);
        } else if (start > 0) {
            // 删除选择的范围
            dispstr.delete((start - 1), end);
            removeRange((start - 1), end);
            this.bindView.getText().delete((start - 1), start);
        }
        super.dispatchInputChanged(this.bindView.getText(), "", dispstr,
                dispstr.length(), this.mViewAttr.maxlen());
        SlowCallTimer.checkElapsed();
        return true;
    }

    /**
     * 移除范围的集合元素
     *
     * @param start
     * @param end
     */
    private void removeRange(int start, int end) {
        // Collects the elements at indices from start up to but excluding end, then removes them
        // by element with removeAll rather than by index. CharType has no equals override, so its
        // removal matches by identity on the objects just collected.
        List<byte[]> rmArray = new ArrayList<>();
        List<CharType> rmcharClass = new ArrayList<>();
        List<CharType> rmCaseClass = new ArrayList<>();
        List<HashEntry> hashEntries = new ArrayList<>();
        for (int n = 0; n < encryptedChars.size(); n++) {
            if (n >= start && n < end) {
                rmArray.add(encryptedChars.get(n));
                rmcharClass.add(charClasses.get(n));
                rmCaseClass.add(caseClasses.get(n));
                hashEntries.add(hashes.get(n));
            }
        }
        if (rmArray.size() > 0) {
            encryptedChars.removeAll(rmArray);
            charClasses.removeAll(rmcharClass);
            caseClasses.removeAll(rmCaseClass);
            hashes.removeAll(hashEntries);
        }
    }

    @Override
    public void setRawValue(CharSequence text) {
        // The four lists are replaced with new ones, not cleared, then text is encrypted character
        // by character. A character whose encryption returns null is dropped from all four lists.
        encryptedChars = new ArrayList<>();
        charClasses = new ArrayList<>();
        caseClasses = new ArrayList<>();
        hashes = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            for (int index = 0; index < text.length(); index++) {
                byte[] scrybyte = SafeKBCrypter.newSM4Encrypt(text.charAt(index));
                if (null != scrybyte) {
                    encryptedChars.add(scrybyte);
                    charClasses.add(charType(text.charAt(index)));
                    caseClasses.add(caseType(text.charAt(index)));
                    addSecureHash(text.charAt(index), index);
                }
            }
        }
        // force rewrites the view even when lengths match, and update false skips the change
        // callback.
        refreshDisplay(true, false);
    }

    /**
     * 计算哈希值 计算存入之前的哈希
     *
     * @param ch    当前输入的字符
     * @param index 当前输入字符在就集合中的索引
     */
    public void addSecureHash(char ch, int index) {
        // Builds a decimal string from ch shifted left by index+1+offset, followed by each
        // configured random value shifted by the same amount, and stores its SM3 hash at index.
        // For '1' (49) at index 0 with offset 2 the shift is 3, and the string starts "392". The
        // same character at another position therefore hashes differently.
        StringBuffer temStr = new StringBuffer();
        int shiftBy = index + 1 + MisarelKBSettings.getHashOffset();
        temStr.append(BigInteger.valueOf(ch).shiftLeft(shiftBy).toString());
        for (int i = 0; i < MisarelKBSettings.getHashRandom().size(); i++) {
            temStr.append(BigInteger.valueOf(MisarelKBSettings.getHashRandom().get(i))
                    .shiftLeft(shiftBy).toString());
        }
        //将根据增随机数和偏移计算的字符串进行SM3加密
        try {
            // UTF-8 is supported on every Java platform, so the catch branch is not reached in
            // practice.
            HashEntry hashEntry = new HashEntry(index, SafeKBCrypter.getSM3Hash(temStr.toString().getBytes("UTF-8")));
            hashes.add(index, hashEntry);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e("SafeKB", "KbImpl.addSecureHash->", e);
        }
    }

    /**
     * Changes the global offset for later addSecureHash calls; hashes already stored are not
     * recomputed.
     */
    @Override
    public void updateHashOffset() {
        MisarelKBSettings.updateHashOffset();
    }

    /**
     * As with the offset, only hashes computed after this call use the new random values.
     */
    @Override
    public void updateHashRandom() {
        MisarelKBSettings.updateHashRandom();
    }

    /**
     * Builds the five panels, sets the tag that initDisplay requires, then lays everything out;
     * savedInstanceState is not read.
     */
    public void initPanels(Bundle savedInstanceState) {
        panels[0] = new DigitPanel(this);
        panels[1] = new LetterPanel(this);
        panels[2] = new SymbolPanel(this);
        panels[3] = new ShiftPanel(this);
        panels[4] = new SpecialPanel(this);

        super.setTag(Boolean.TRUE);
        this.initDisplay();
    }

    @Override
    public int getInputLenght() {
        // Counts stored entries, which can differ from the view length until refreshDisplay
        // resyncs it.
        if (this.encryptedChars == null) {
            return 0;
        }
        return this.encryptedChars.size();
    }

    @Override
    public String getRawValue() {
        // 单密排除明文
        if (singleEncrypt) {
            return "";
        }
        if (this.encryptedChars == null || this.encryptedChars.size() == 0) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < this.encryptedChars.size(); index++) {
            String outstr = SafeKBCrypter
                    .newSM4Decrypt(encryptedChars.get(index));
            if (!TextUtils.isEmpty(outstr)) {
                buffer.append(outstr);
            }
        }
        return buffer.toString();
    }

    @Override
    public void setDownStyle(int i, String s, int i1, int i2) {
    }

    /**
     * Matches the whole plaintext case-insensitively, so "[a-z]+" accepts "ABC". An invalid regex
     * returns false, and under singleEncrypt the empty string is tested.
     */
    @Override
    public Boolean checkInput(String regex) {
        String inputValue = getRawValue();
        Pattern pattern;
        try {
            pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        } catch (PatternSyntaxException patternException) {
            return false;
        }
        return pattern.matcher(inputValue).matches();
    }


    @Override
    public String getRSAText(String uid) {
        // Decrypts every entry regardless of singleEncrypt and passes the joined plaintext, the
        // keyseed and the constant 1 to SafeKBCrypter.getRSAText.
        if (this.encryptedChars == null || this.encryptedChars.size() == 0) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int index = 0; index < this.encryptedChars.size(); index++) {
            String outstr = SafeKBCrypter.newSM4Decrypt(encryptedChars.get(index));
            if (!TextUtils.isEmpty(outstr)) {
                buffer.append(outstr);
            }
        }
        return SafeKBCrypter.getRSAText(buffer.toString(),
                this.mViewAttr.keyseed(), 1, uid);
    }

    @Override
    public String[] getEncValue(String uid) {
        // With SM2, the entries go to newSM2AndSM4Decrypt with nextString(16) and a null uuid.
        // Otherwise externalExchange is used, returning a pair whose second element is empty;
        // empty input gives "" without calling the crypter.
        if (SafeKBCrypter.mSecType == MisarelKBSettings.SecType.SM2) {
            return SafeKBCrypter.newSM2AndSM4Decrypt(this.encryptedChars,
                    SafeKBCrypter.nextString(16), null,
                    this.mViewAttr.keyseed(), uid);
        } else {
            String encPwd = this.encryptedChars.isEmpty() ? "" : SafeKBCrypter.externalExchange(
                    encryptedChars,
                    this.mViewAttr.keyseed(), 2, uid);
            return new String[]{encPwd, ""};
        }
    }

    @Override
    public String getSecureRSAAndAESWithUUID(String ranKey1, String ranKey2, String uid) {
        // Returns null under SM2. Otherwise externalExchange is used only when both keys are
        // empty, and AESexternalExchange when either is given.
        if (SafeKBCrypter.mSecType == MisarelKBSettings.SecType.SM2) {
            return null;
        } else {
            return TextUtils.isEmpty(ranKey1) && TextUtils.isEmpty(ranKey2) ? SafeKBCrypter.externalExchange(
                    encryptedChars, this.mViewAttr.keyseed(),
                    2, uid) : SafeKBCrypter.AESexternalExchange(
                    encryptedChars, this.mViewAttr.keyseed(),
                    2, uid, ranKey1, ranKey2);
        }
    }

    @Override
    public String[] getSecureTextWithUUID(String secKey, String uuid, String serverPublicKey) {
        // The shared static uuid is set before any branch. Under SM2 an empty secKey is replaced
        // by nextString(16) and an empty uuid by null, and null is returned only if the UTF-8
        // encoding throws.
        KeyboardImpl.uuid = uuid;
        if (SafeKBCrypter.mSecType == MisarelKBSettings.SecType.SM2) {
            try {
                return SafeKBCrypter.newSM2AndSM4Decrypt(this.encryptedChars,
                        TextUtils.isEmpty(secKey) ? SafeKBCrypter.nextString(16)
                                : secKey.getBytes("UTF-8"),
                        TextUtils.isEmpty(KeyboardImpl.uuid) ? null
                                : KeyboardImpl.uuid.getBytes("UTF-8"),
                        this.mViewAttr.keyseed(), serverPublicKey);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("SafeKB", "SafeKBCrypter.getSecureTextWithUUID=>Error", e);
            }
        } else {
            String encPwd = this.encryptedChars.isEmpty() ? "" : SafeKBCrypter.AESexternalExchange(
                    encryptedChars, this.mViewAttr.keyseed(),
                    2, serverPublicKey, secKey, uuid);
            return new String[]{encPwd, ""};
        }
        return null;
    }

    /**
     * 返回两位数字：字符种类之和与大小写种类之和
     */
    @Override
    public String checkIntricacy() {
        // Works only under singleEncrypt, otherwise returns "". "aB3" has classes 2 and 1 and
        // cases 1 and 2, giving "33"; "abc!" gives classes 2+4 and case 1, giving "61".
        if (singleEncrypt) {
            if (this.charClasses == null || this.charClasses.size() == 0) {
                return "";
            }
            // Each seen flag lets a class count once, so charSum stays within 0–7 and caseSum
            // within 0–3, each fitting one digit.
            int digitSeen = 0;
            int letterSeen = 0;
            int lowerSeen = 0;
            int otherSeen = 0;
            int charSum = 0;
            for (CharType ct : this.charClasses) {
                if (ct.getType() == 1 && digitSeen == 0) {
                    charSum += ct.getType();
                    digitSeen = 1;
                } else if (ct.getType() == 2 && letterSeen == 0) {
                    charSum += ct.getType();
                    letterSeen = 1;
                } else if (ct.getType() == 4 && otherSeen == 0) {
                    charSum += ct.getType();
                    otherSeen = 1;
                }
            }
            int upperSeen = 0;
            int caseSum = 0;
            for (CharType cst : this.caseClasses) {
                if (cst.getType() == 1 && lowerSeen == 0) {
                    caseSum += cst.getType();
                    lowerSeen = 1;

                } else if (cst.getType() == 2 && upperSeen == 0) {
                    caseSum += cst.getType();
                    upperSeen = 1;
                }
            }
            return String.format("%d%d", charSum, caseSum);
        }
        return "";
    }


    @Override
    public String getSecureHash() {
        // Only when checkFlag is set, concatenates the per-character hashes in list order and
        // hashes that string with SM3, so both content and order affect the result. No hashes
        // gives "".
        if (!checkFlag) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (HashEntry entry : this.hashes) {
            if (null != entry && !TextUtils.isEmpty(entry.getHash())) {
                buffer.append(entry.getHash());
            }
        }
        if (buffer.length() > 0) {
            try {
                return SafeKBCrypter.getSM3Hash(buffer.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public void closeWindow() {
        // The special panel gets WINDOW_CLOSE only when numRandom is set, but panel index 4 is
        // shown either way.
        if (panels[4] != null && numRandom) {
            panels[4].handleWindowEvent(KeyPanel.WindowEvent.WINDOW_CLOSE);
        }
        showPanel(4);
    }
}
