/*
 * Callbacks receiving a pressed key with its value, plus an exit request.
 */
package com.welnora.keysystem;

/**
 * Class Xym_KeyDeal.java
 * 按钮事件所在Activity
 */
public interface Xym_KeyDeal {
    public void pressOk(Xym_Key xkey, int keyvalue);

    public void exit();
}
