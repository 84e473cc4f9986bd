/*
 * Plain holder for a button's position and size values and a pressed flag; it has no behaviour of
 * its own.
 */
package com.welnora.tools.common;

public class Button {
	public float x,y,ex,ey,width,height;
	public boolean ispress = false;
}
