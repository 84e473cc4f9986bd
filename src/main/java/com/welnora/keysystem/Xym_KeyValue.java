/*
 * Integer codes for key values and press states, kept in separate ranges: 1 to 9 for digits, 100
 * to 113 for named keys, and 1001 to 1011 for system directions, fields and actions.
 */
package com.welnora.keysystem;

/**
 * Class Xym_KeyValue.java
 * 按钮值的定义，数字键1到9的值为1到9
 */
public class Xym_KeyValue {
    /**
     * Not final, so any code may replace the config path name at runtime.
     */
    public static String KEYPATH = "XYM_KEYCONFIG";//配置路径名称

    public static final int SYS_UP = 1001;//上
    public static final int SYS_DOWN = 1002;//下
    public static final int SYS_LEFT = 1003;//左
    public static final int SYS_RIGHT = 1004;//右
    public static final int SYS_OK = 1005;//确定
    public static final int SYS_X = 1006;//x
    public static final int SYS_Y = 1007;//y
    public static final int SYS_W = 1008;//tw
    public static final int SYS_H = 1009;//th

    /**
     * These two are the values Xym_Key.action takes, set by CommonObject's key helpers.
     */
    public static final int SYS_ACTION_DOWN = 1010;//按下
    public static final int SYS_ACTION_UP = 1011;//抬起

    public static final int Key_UP = 100;//上
    public static final int Key_DOWN = 101;//下
    public static final int Key_LEFT = 102;//左
    public static final int Key_RIGHT = 103;//右

    public static final int Key_MENU = 104;//菜单
    public static final int Key_MINWINDOW = 105;//最小化
    public static final int Key_CLOSE = 106;//关闭

    public static final int Key_CHANGESCREEN = 107;//转屏

    /**
     * Digit keys use their own digit as their value.
     */
    public static final int Key_1 = 1;
    public static final int Key_2 = 2;
    public static final int Key_3 = 3;
    public static final int Key_4 = 4;
    public static final int Key_5 = 5;
    public static final int Key_6 = 6;
    public static final int Key_7 = 7;
    public static final int Key_8 = 8;
    public static final int Key_9 = 9;

    public static final int Key_ACCOUNT = 111;//帐号
    public static final int Key_DEL = 112;//删除
    public static final int Key_CLEAR = 113;//清除
     
}
