package com.welnora.keysystem;

/**
 * Class Xym_KeyDraw.java
 * 按钮Draw所在Activity
 */
public interface Xym_KeyDraw {
}
