package tech.belnevex.core.interfaces;

/**
 * 可刷新的页面：收到 Reload 事件时由引擎调用
 */
public interface Reloadable {
    void reload();
}
