/*
 * Holds one fixed integer class code, which KeyboardImpl assigns per entered character.
 */
package com.misarel.safekb.keyboard;

/**
 * 输入类型对象
 *
 * 数据类型
 * 字符种类：数字1，字母2，其他字符4
 * 大小写：小写1，大写2
 *
 */
public class CharType {

    private int type;

    CharType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
