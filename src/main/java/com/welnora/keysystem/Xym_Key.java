/*
 * Describes one on-screen button: position and size, image, numeric value, description, priority,
 * enabled flag, optional size limits, and a press state held in the public action field. The
 * constructors differ only in how many of these they take. Any value left out keeps its Java
 * default of 0 or null, while isenable starts true and action starts up. isDBClick only compares
 * the stored last-click time with the current clock.
 */
package com.welnora.keysystem;

import android.graphics.Bitmap;

import java.util.Date;

/**
 * Class Xym_Key.java
 * 按钮类，用于在某范围画出按钮，并进行事件功能处理
 */
public class Xym_Key {

    protected float x;// 位置x
    protected float y;// 位置y
    protected float width;// 宽度
    protected float height;// 高度
    protected float minwidth;// 最小宽度
    protected float minheight;// 最小高度
    protected float maxwidth;// 最大宽度
    protected float maxheight;// 最大高度
    protected Bitmap image;// 按钮图像
    protected int value;// 按钮值
    protected String des;// 按钮描述
    protected boolean isselect;// 是否选中
    protected boolean isenable = true;// 是否可用
    protected int pri;// 按钮优先级
    /**
     * Takes SYS_ACTION_DOWN or SYS_ACTION_UP, and is public so CommonObject's key helpers can flip
     * it directly.
     */
    public int action = Xym_KeyValue.SYS_ACTION_UP;//按钮点击状态
    /**
     * While null, isDBClick always reports false.
     */
    protected Date lasttime;//最后点击时间
    /**
     * 普通构造函数
     * @param x 默认位置x
     * @param y 默认位置y
     */
    public Xym_Key(float x, float y, float width, float height, Bitmap image, String des) {
        // value and pri stay 0 here, and all size limits stay 0.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.image = image;
        this.des = des;
    }

    /**
     * 普通构造函数
     * @param x 默认位置x
     * @param y 默认位置y
     */
    public Xym_Key(float x, float y, float width, float height, Bitmap image, String des, int value) {
        // pri and the size limits stay 0.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.image = image;
        this.des = des;
        this.value = value;
    }

    /**
     * 普通构造函数
     * @param x 默认位置x
     * @param y 默认位置y
     */
    public Xym_Key(float x, float y, float width, float height, Bitmap image, String des, int value, int pri) {
        // Size limits stay 0; only the longest constructor sets them.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.image = image;
        this.des = des;
        this.value = value;
        this.pri = pri;
    }

    /**
     * 普通构造函数
     * @param x 默认位置x
     * @param y 默认位置y
     */
    public Xym_Key(float x, float y, float width, float height, Bitmap image, String des, int value, int pri,float minwidth,float minheight,float maxwidth,float maxheight) {
        // The limits are only stored; nothing in this class clamps width or height to them.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.image = image;
        this.des = des;
        this.value = value;
        this.pri = pri;
        this.minwidth=minwidth;
        this.minheight=minheight;
        this.maxwidth=maxwidth;
        this.maxheight=maxheight;
    }

    /**
     * 普通构造函数，位置默认为0
     */
    public Xym_Key(float width, float height, Bitmap image, String des) {
        // Origin fixed at 0,0; setX and setY move the key later.
        this.x = 0;
        this.y = 0;
        this.width = width;
        this.height = height;
        this.image = image;
        this.des = des;
    }

    /**
     * 普通构造函数，位置默认为0
     */
    public Xym_Key(float width, float height, Bitmap image, String des, int value) {
        // Same as the four-argument form plus value; pri stays 0.
        this.x = 0;
        this.y = 0;
        this.width = width;
        this.height = height;
        this.image = image;
        this.des = des;
        this.value = value;
    }

    /**
     * 普通构造函数，位置默认为0
     */
    public Xym_Key(float width, float height, Bitmap image, String des, int value, int pri) {
        // Origin 0,0 with value and priority; size limits stay 0.
        this.x = 0;
        this.y = 0;
        this.width = width;
        this.height = height;
        this.image = image;
        this.des = des;
        this.value = value;
        this.pri = pri;
    }

    /**
     * Min and max sizes are plain stored values with no range check against width or height.
     */
    public float getMinwidth() {
        return minwidth;
    }

    public void setMinwidth(float minwidth) {
        this.minwidth = minwidth;
    }

    public float getMinheight() {
        return minheight;
    }

    public void setMinheight(float minheight) {
        this.minheight = minheight;
    }

    public float getMaxwidth() {
        return maxwidth;
    }

    public void setMaxwidth(float maxwidth) {
        this.maxwidth = maxwidth;
    }

    public float getMaxheight() {
        return maxheight;
    }

    public void setMaxheight(float maxheight) {
        this.maxheight = maxheight;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getPri() {
        return pri;
    }

    public void setPri(int pri) {
        this.pri = pri;
    }

    /**
     * isenable starts true and is only stored; nothing in this class consults it.
     */
    public boolean isIsenable() {
        return isenable;
    }

    public void setIsenable(boolean isenable) {
        this.isenable = isenable;
    }

    public int getAction() {
        return action;
    }

    /**
     * Accepts any int; no check limits it to the two action constants.
     */
    public void setAction(int action) {
        this.action = action;
    }

    public boolean isDBClick() {
        if (this.lasttime != null) {
            // Wall-clock milliseconds since the last click, which is negative if the clock was set
            // back.
            long gap = new Date().getTime() - this.lasttime.getTime();
            // Only a gap strictly between 0 and 1000 counts. For example, 400 gives true, while 0
            // or exactly 1000 give false.
            if (gap < 1000 && gap > 0) {
                return true;
            }
        }
        return false;
    }
}
