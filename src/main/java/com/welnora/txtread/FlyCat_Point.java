package com.welnora.txtread;

/**
 * One box of a link, from (px, py) to (pex, pey) in text coordinates.
 */
public class FlyCat_Point {
	//起点x，起点y
	public float px, py;
	//终点x,终点y
	public float pex, pey;
}
