/*
 * Holds one grid item: its image name, description, bitmap and the screen rectangle from x,y to
 * ex,ey.
 */
package com.welnora.tools.list;

import android.graphics.Bitmap;

/**
 * 物品操作类
 */
public class Good {
    // 图片名
    public String iname;
    public Bitmap img;
    // 物品描述。。。
    public String des;
    // 图片所在位置，展示时要动态驱动
    public int x, y;
    // 图片边
    public int ex, ey;

}
