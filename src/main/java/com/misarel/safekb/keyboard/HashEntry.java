/*
 * Pairs the index of an input character with its hash text; only the hash can be read back.
 */
package com.misarel.safekb.keyboard;

/**
 * 输入字符的哈希
 */
public class HashEntry {

    private int index;

    private String hash;

    public HashEntry(int index, String hash) {
        this.index = index;
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }
}
