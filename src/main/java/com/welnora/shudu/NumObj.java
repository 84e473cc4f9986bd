/*
 * Holds one board cell: its digit (0 when empty), a flag from the three constants that picks its
 * color, and its screen bounds.
 */
package com.welnora.shudu;

/**
 * 内部使用的数字对象
 *
 */
public class NumObj {
	public static final int FLAG_OLD = 100; //数独本身的数字
	public static final int FLAG_MATCH = 101; //标识解题过程后的数字
	public static final int FLAG_DESTROY = 102;
	//——————游戏程序使用——————
	public int x;
	public int y;
	public int ex;
	public int ey;
	public int num; //表示数字,为0时不进行绘图
	public int flag;
}
