/*
 * Axis-aligned rectangle that tests points against its bounds and runs an optional callback on a
 * hit.
 */
package com.welnora.common;

public class CommonRect {
	public int x;
	public int y;
	public int ex;
	public int ey;
	public int width;
	public int height;
	private CommonRectIface cri;
	public boolean cstatus = false;

	public CommonRect(CommonRectIface cri) {
		this.cri = cri;
	} 

	public CommonRect() {
		this(null);
	}

	public void Epoint() {
		// Must run after x, y, width or height change, since isClick reads only ex and ey.
		this.ex = this.x + this.width;
		this.ey = this.y + this.height;
	}
	
	public void click(){
		if(this.cri!=null){
			this.cri.clickRect();
		}
	}
	
	public boolean isClick(float sx, float sy) {
		if (sx >= this.x && sx <= this.ex && sy >= this.y && sy <= this.ey) {
			this.click();
			return true;
		} else {
			return false;
		}
	}
}
