/*
 * Names the three touch phases a gesture password is built from: press, drag and release.
 */
package com.misarel.safekb.api;

/**
 * 手势密码工具
 */
public class GesturesPasswordTools {

    /**
     * 手势动作
     */
    public enum GESTURES_ACTION {
        DOWN, MOVE, UP
    }
}
