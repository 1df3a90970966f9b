/*
 * Returns text unchanged when random is false, otherwise a Fisher–Yates shuffle of its characters
 * using a new Random.
 */
package com.misarel.safekb.keyboard;

import java.util.Random;

public class StringShuffler {
    /**
     * 随机打乱字符串中字符的顺序
     */
    public static String shuffle(String text, boolean random) {
        if (!random) {
            return text;
        }
        char[] arr = text.toCharArray();
        Random rand = new Random();
        for (int i = arr.length - 1; i >= 1; i--) {
            char tmp = arr[i];
            // j ranges 0 to i inclusive, so a character may stay put.
            int j = rand.nextInt(i + 1);
            arr[i] = arr[j];
            arr[j] = tmp;
        }
        return new String(arr);
    }
}
