package com.welnora.keysystem;

/**
 * Class Xym_KeyMenu.java
 * 按钮菜单所在的Activity
 */
public interface Xym_KeyMenu {
    /**
     * 
     * @param keyval 当前按下的键 手机|屏幕
     */
    public void menuDeal(int keyval);
}
