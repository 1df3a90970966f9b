/*
 * Process-wide static settings shared by every keyboard: the encryption type names, the logo and
 * title resources, and a hash offset plus a list of random ints. The two update methods replace
 * the offset and the list, drawing from one shared SecureRandom.
 */
package com.misarel.safekb.api;

import com.misarel.safekb.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 键盘全局设置：加密类型、图标标题、输入哈希的偏移和随机数
 */
public class MisarelKBSettings {

    public enum SecType {
        RSA, SM2, WBC
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Stays 0 until updateHashOffset is first called.
     */
    private static int hashOffset = 0;

    private static List<Integer> hashRandom = new ArrayList<>();

    public static int iconResId() {
        return R.drawable.misarel_kb_img_logo;
    }

    public static int title() {
        return R.string.misarel_kb_title;
    }

    public static int getHashOffset() {
        return hashOffset;
    }

    public static List<Integer> getHashRandom() {
        return hashRandom;
    }

    /**
     * 更换哈希偏移（0-15，与原值不同）
     */
    public static void updateHashOffset() {
        // nextInt(15) gives 0 to 14, so the step is 1 to 15 and never 16; the new offset therefore
        // always differs from the old one. For example, offset 5 with a draw of 14 gives (5 + 15)
        // % 16 = 4.
        hashOffset = (hashOffset + 1 + RANDOM.nextInt(15)) % 16;
    }

    /**
     * 更换哈希随机数
     */
    public static void updateHashRandom() {
        // A new list replaces the old one, so a list got earlier from getHashRandom keeps its four
        // old values; each value is in [0, Integer.MAX_VALUE).
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            list.add(RANDOM.nextInt(Integer.MAX_VALUE));
        }
        hashRandom = list;
    }
}
