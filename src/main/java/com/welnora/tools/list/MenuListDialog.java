/*
 * Shows a list of strings as a centered popup that scrolls by touch, flings after a fast drag and
 * can also be steered with on-screen keys. setContent sizes the list from the longest string and
 * the row height, then pre-renders the rows ten at a time into bitmaps. drawDialog copies the
 * slice of those bitmaps that lies under the scroll offset by, then draws the selection bar,
 * frame, scroll marks and keys over it. screenClick sorts touches into taps, drags and flings; a
 * MoveTxt thread steps by until its distance is used up, an end is reached, or a new touch or
 * fling starts. A chosen row goes to the MenuClickDeal, or closes the dialog when none is set.
 */
package com.welnora.tools.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.welnora.common.CommonObject;
import com.welnora.keysystem.Xym_KeyControl;
import com.welnora.keysystem.Xym_KeyValue;
import com.welnora.tools.DialogView;
import com.welnora.tools.MenuClickDeal;
import com.welnora.tools.SuperDialog;

/**
 * 菜单列表对话框
 */
public class MenuListDialog extends SuperDialog {

	private int width;
	private int height;
	private Bitmap bg_img[];

	/**
	 * Total content height, which works out to n rows of fkheight minus one pixel; initView sets
	 * it.
	 */
	private int allheight;
	int fkheight; // 每个项头的高度
	private String menustr[]; // 保存供选择文本
	/**
	 * Scroll offset of the content in pixels; moveList keeps it between height - allheight and 0.
	 */
	private int by;
	
	// 各类变量属性
	public int mcount;
	int xoff;
	int yoff;
	int listx;
	int listy;
	
	// 边界宽度
	int borderw;

	/**
	 * sy marks the start of the current drag phase; the move handler resets it whenever the speed
	 * class changes.
	 */
	float sx;
	float sy;
	float ex;
	float ey;
	long stime=0,etime=0;
	volatile boolean downflag=false;
	/**
	 * Sum of vertical and horizontal movement since the touch went down; a release with less than
	 * fheight counts as a tap.
	 */
	float movelength=0;
	float moveonce=0;
	long ltime=0,ntime=0;
	float lsx;
	float lsy;
	
	/**
	 * Milliseconds per pixel of the last move step, so a larger value means a slower finger.
	 */
	float avgspeed=0;
	int timelength=0;
	private final int SPEED_HH=1000,//快速滑动
					  SPEED_NH=1001,//惯性滑动
					  SPEED_SH=1002;//慢速滑动
	
	private int lastspeed_status,nowspeed_status;
	/**
	 * Limits in milliseconds per pixel: at or under SPEED_MIN the drag is SPEED_SH, at or over
	 * SPEED_MAX it is SPEED_NH, and between them it is SPEED_HH.
	 */
	private final float SPEED_MIN=1,//最慢速度
						SPEED_MAX=10;//最快速度
	
	int picheight;
	
	/**
	 * fheight is the text line height from the font metrics, exactval the distance from the line
	 * top to the baseline, and jx the padding above and below the text in a row.
	 */
	int fheight;
	float exactval;
	int jx;

	public int selval=-1;

	MoveTxt mt;
	
	public MenuListDialog(Context context) {
		this.context = context;
		dialogView = new DialogView(context, this);
		cobj = CommonObject.getInstance();

		paint = new Paint();
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setAlpha(255);
		paint.setTextSize(cobj.adjustFontSize(cobj.screenWidth, cobj.screenHeight));
		// The metrics are read after the text size is set, because fheight, exactval, jx and
		// everything initData derives from them depend on it.
		Paint.FontMetrics fm=paint.getFontMetrics();
		fheight=(int)(fm.bottom-fm.top);
		exactval=Math.abs(fm.top);
		jx=fheight/3;
		
		initData();

		xkeyc = cobj.xkeyc;
	}

	// The running fling; an older one stops when a new one starts.
	volatile Thread thread;

	private void initData() {
		fwidth = paint.measureText("啊");

		// Row height is the text line plus jx on each side; for example, fheight 18 gives jx 6 and
		// fkheight 30.
		fkheight = fheight + jx * 2;
		
		borderw = fheight / 3;

		if (borderw == 0)
			borderw = 1;

		mt = new MoveTxt();
	}

	private Xym_KeyControl xkeyc;
	
	@Override
	public void drawDialog(Canvas canvas) {
		// 绘制背景
		picheight=fkheight*10;
		// With fkheight 30, each bitmap holds 300 pixels, so by -450 gives bitmap 1 at offset 150.
		imageIndex=Math.abs(by)/picheight;
		imageOffset=Math.abs(by)-imageIndex*picheight;
		if(imageOffset+height<=bg_img[imageIndex].getHeight()){
			canvas.drawBitmap(bg_img[imageIndex],
					new Rect(0,imageOffset,width,imageOffset+height),
					new Rect(listx,listy,listx+width,listy+height), paint);
		}else{
			// The viewport runs past the end of this bitmap, so draw its tail first and then fill
			// the rest from the next ones, each from its top.
			canvas.drawBitmap(bg_img[imageIndex],
					new Rect(0,imageOffset,width,bg_img[imageIndex].getHeight()),
					new Rect(listx, listy, listx + width, listy+(bg_img[imageIndex].getHeight()-imageOffset)),
					paint);
			
			// From here on, imageOffset counts how many viewport pixels are already filled.
			imageOffset=bg_img[imageIndex].getHeight()-imageOffset;
			imageIndex++;
			
			while(imageOffset<height){
				int h=Math.min(height-imageOffset,bg_img[imageIndex].getHeight());
				canvas.drawBitmap(bg_img[imageIndex],
						new Rect(0,0,width,h),
						new Rect(listx, listy+imageOffset, listx + width, listy+imageOffset+h),
						paint);
				imageOffset+=h;
				imageIndex++;
			}
		}
		
		// 添加选择条
		if (selindex != -1) {
			// 选择的背景颜色
			paint.setColor(Color.parseColor("#000000"));
			paint.setAlpha(100);
			// The row top on screen is its place in the list plus the scroll offset plus the
			// viewport top; it is then clamped to the viewport.
			y1 = selindex * fkheight + by + listy;
			y2 = y1 + fkheight;
			if (y1 < listy)
				y1 = listy;
			if (y2 > listy + height)
				y2 = listy + height;
			// A row scrolled wholly out of the viewport gets no bar.
			if (y1 < y2)
				canvas.drawRect(listx, y1, listx + width, y2, paint);
		}

		// 绘制边框
		paint.setColor(Color.parseColor("#F7F7F7"));
		paint.setAlpha(255);
		drawBackgroud(canvas, xoff, yoff, xoff + width + borderw * 2, yoff
				+ height + borderw * 2, borderw);

		paint.setColor(Color.parseColor("#FF0000"));

		// 添加滚动条
		if (by < 0)
			canvas.drawRect(listx, yoff, listx + width, yoff + 2, paint);

		if (height - allheight < by)
			canvas.drawRect(listx, listy + height + borderw - 2, listx + width,
					listy + height + borderw, paint);
		paint.setColor(Color.parseColor("#FFFFFF"));

		xkeyc.drawKeys(canvas, paint);
		cobj.drawDownKey(canvas, paint);
	}

	@Override
	public void showDialog(View view) {
		// The popup is built once and then reused; it is screen-sized and focusable.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(dialogView, cobj.screenWidth,
					cobj.screenHeight);
			popupWindow.setFocusable(true);
		}
		dialogView.postInvalidate();

		popupWindow.showAsDropDown(view, 0, -cobj.screenHeight);
	}

	/**
	 * 处理按键事件
	 * @param ex
	 * @param ey
	 * @return 不是按键时返回true
	 */
	private boolean dealKeyDown(float ex, float ey) {

		boolean flag = false;

		// getKeyValue gives -1 when the point is on no key; the method then returns true so the
		// caller may treat the touch as a list tap.
		int kval = xkeyc.getKeyValue(ex, ey);

		if(kval!=-1){
			
			switch (kval) {
			// 上
			case Xym_KeyValue.Key_UP:
			case Xym_KeyValue.Key_LEFT:
				
				// With no selection, either direction picks the first row; otherwise the selection
				// moves one row and wraps, so with 5 items, up from 0 goes to 4.
				if(selindex==-1){
					selindex=0;
				}else{
					selindex--;
					if(selindex<0){
						selindex=menustr.length-1;
					}
				}
				break;
			// 下
			case Xym_KeyValue.Key_DOWN:
			case Xym_KeyValue.Key_RIGHT:
				if(selindex==-1){
					selindex=0;
				}else{
					selindex++;
					if(selindex>=menustr.length){
						selindex=0;
					}
				}
				break;
			// 确定
			case Xym_KeyValue.Key_MENU:
				getResult();
				break;
			}
		}else{
			flag = true;
		}
		return flag;
	}

	int imageIndex,imageOffset;
	
	@Override
	public void screenClick(MotionEvent event) {
		// The speed state starts at SPEED_NH, so a press without movement never flings, and
		// getClickButton shows the bar under the finger at once.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downflag = true;
			sx = event.getX();
			sy = event.getY();
			lsy=sy;
			stime = System.currentTimeMillis();
			ltime=stime;
			lastspeed_status=SPEED_NH;
			nowspeed_status=SPEED_NH;
			movelength = 0;
			
			cobj.keyDown(sx, sy);
			
			getClickButton(sx, sy);
			dialogView.postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			downflag = false;
			ex = event.getX();
			ey = event.getY();
			etime = System.currentTimeMillis();
			
			// A short, slow touch is a tap: dealKeyDown handles a key, and otherwise a point
			// inside the viewport confirms the row picked on press.
			if (movelength < fheight && nowspeed_status==SPEED_NH) {
				
				if(dealKeyDown(ex, ey)&&isKey(ex, ey)){
					getResult();
				}
				cobj.clearKeyAction();
				
				dialogView.postInvalidate();
				
			} else {
				// lens is the distance since the start of the last speed phase; if that is under
				// cobj.fheight, the class from before the last change is used.
				selindex = -1;
				mt.lens=(int)(ey - sy);
				if(Math.abs(mt.lens)<cobj.fheight)
					nowspeed_status=lastspeed_status;
				
				// Assigning thread before start makes a running MoveTxt loop see that it is no
				// longer current, so it stops.
				if(nowspeed_status!=SPEED_NH)
					(thread=new Thread(mt)).start();
				else
					dialogView.postInvalidate();
			}

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			ey = event.getY();
			ex = event.getX();

			// The list scrolls by the step since the last event; the step is then made positive to
			// measure speed and length.
			moveonce=(ey - lsy);
			moveList(moveonce);
			
			moveonce=Math.abs(moveonce);

			movelength +=moveonce+Math.abs(ex-sx);
			
			
			ntime=System.currentTimeMillis(); 
			timelength=(int)(ntime-ltime);
			
			if(timelength==0)
				timelength=1;
			
			// Zero time or distance counts as one, which avoids dividing by zero.
			if(moveonce==0) moveonce=1;
			// For example, 20 px in 16 ms gives 0.8 (SPEED_SH), 5 px gives 3.2 (SPEED_HH) and 1 px
			// gives 16 (SPEED_NH).
			avgspeed=timelength/moveonce;
			//惯性滑动
			if(avgspeed>=SPEED_MAX){
				if(nowspeed_status!=SPEED_NH){
					lastspeed_status=nowspeed_status;
					nowspeed_status=SPEED_NH;
				}
			}
			//转变为慢速滑动
			else if(avgspeed<=SPEED_MIN){
				if(nowspeed_status!=SPEED_SH){
					lastspeed_status=nowspeed_status;
					nowspeed_status=SPEED_SH;
					sy=lsy;
					stime=ntime;
				}
			}
			//快速滑动
			else{
				if(nowspeed_status!=SPEED_HH){
					lastspeed_status=nowspeed_status;
					nowspeed_status=SPEED_HH;
					sy=lsy;
					stime=ntime;
				}
			}
			ltime=ntime;
			lsy=ey;
			sx=ex;
			//大于一定的距离就清除
			if(movelength>=fheight){
				selindex=-1;
				cobj.clearKeyAction();
			}
			
			dialogView.postInvalidate();
		}

	}

	
	class MoveTxt implements Runnable {

		/**
		 * Each frame moves a third of cobj.fheight.
		 */
		private int ml=(cobj.fheight/3);
		public int lens;
		
		private long times;
		
		@Override
		public void run() {
			if(lens==0)
				return;
			
			// Only the sign of lens is kept. For example, with screenHeight 800, HH turns -40 into
			// -400, and a step of 10 gives 40 frames of 70 ms.
			if(nowspeed_status==SPEED_SH){
				lens=(lens/Math.abs(lens))*cobj.screenHeight;
				times=30;
			}else if(nowspeed_status==SPEED_HH){
				lens=(lens/Math.abs(lens))*cobj.screenHeight/2;
				times=70;
			}
			
			// 每次1/3字体高度
			while (!downflag && thread==Thread.currentThread()) {

				if (lens < 0) {
					if(!moveList(-ml)){
						return;
					}
					
					lens+=ml;
					
					if(lens>=0)
						return;
				} else {
					if(!moveList(ml)){
						return;
					}
					
					lens-=ml;
					
					if(lens<=0)
						return;
				}
				dialogView.postInvalidate();
				
				try {
					Thread.sleep(times);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * After this, setContent must run again before the next draw, since drawDialog reads bg_img.
	 */
	public void destroy() {
		bg_img = null;
		System.gc();
	}

	/**
	 * 是不是一个按键
	 * @param ex
	 * @param ey
	 */
	private boolean isKey(float ex,float ey){
		// The edges count as inside the viewport.
		if(ex < listx || ex > listx + width || ey < listy
				|| ey > listy + height){
			return false;
		}
		return true;
	}
	
	/**
	 * 获取点击的键值或者按钮
	 * 
	 * @param ex
	 *            横坐标
	 * @param ey
	 *            纵坐标
	 */
	private void getClickButton(float ex, float ey) {

		if (ex < listx || ex > listx + width || ey < listy
				|| ey > listy + height) {
			return;
		}

		// Converts the touch to a row index in the whole list. For example, by -90, fkheight 30
		// and a touch 45 below listy give (90+45)/30 = 4.
		selindex = (Math.abs(by) + (int)ey - listy)/fkheight;
		
	}

	/**
	 * 显示菜单内容
	 * 
	 * @param menustr
	 *            ：菜单项
	 */
	@Override
	public void setContent(String menustr[]) {
		setContent(menustr,null);
	}

	@Override
	public void setContent(String menustr[],MenuClickDeal mcd) {
		// The default page shows as many rows as fit the screen minus the frame; for example, (800
		// - 20 - 1) / 30 = 25.
		setContent(menustr,mcd,(cobj.screenHeight - borderw * 2 - 1) / fkheight);
	}
	
	/**
	 * 显示菜单内容
	 * 
	 * @param menustr
	 *            : 菜单项
	 * @param count
	 *            ：一页显示多少项
	 */
	public void setContent(String menustr[],MenuClickDeal mcd, int count) {
		// menuinfo must run before initView, because the bitmaps use the width and row count it
		// computes.
		mcount = count;
		this.menustr = menustr;
		this.mcd = mcd;
		selindex = -1;

		menuinfo();
		initView();
	}

	private void initView() {

		allheight = fheight * menustr.length +
				jx * (menustr.length*2) - 1;

		// One bitmap is needed per ten rows, rounded up; for example, 25 rows need 3.
		int vcount = menustr.length/10;
		
		if (menustr.length%10 != 0) {
			vcount++;
			bg_img = new Bitmap[vcount];
		} else {
			bg_img = new Bitmap[vcount];
		}

		Canvas can=null;
		int index=0;
		// vcount now indexes the last bitmap; the earlier bitmaps are ten rows high, and the last
		// is sized to its remaining rows.
		vcount--;
		
		paint.setStyle(Paint.Style.FILL);
		
		// 每10项绘制到一张位图上
		for(int i=0;i<menustr.length;i++){
			
			if (i%10 == 0) {
				paint.setColor(Color.parseColor("#0072E3"));
				paint.setAlpha(180);

				if(index<vcount){
					picheight = fkheight * 10;
					bg_img[index] =Bitmap.createBitmap(width, picheight, Bitmap.Config.ARGB_8888);
				}else{
					if (menustr.length%10 != 0){
						picheight = menustr.length%10 * fkheight - 1;
						bg_img[index] =Bitmap.createBitmap(width, picheight, Bitmap.Config.ARGB_8888);
					}else{
						picheight=fkheight*10-1;
						bg_img[index] =Bitmap.createBitmap(width, picheight, Bitmap.Config.ARGB_8888);
					}
				}
				
				can = new Canvas(bg_img[index]);
				
				can.drawRect(0, 0, width,picheight,paint);
				
				paint.setAlpha(255);
				
				index++;
			}
			
			paint.setColor(Color.parseColor("#E3E3E3"));
			// A one-pixel gray separator sits on each row's top edge; the first row of a bitmap
			// puts it at y -1, outside the image.
			can.drawRect(0,
					fkheight*(i%10) - 1, width, fkheight*(i%10), paint);
			
			paint.setColor(Color.parseColor("#FFFFFF"));
			
			// The baseline is the row top plus exactval plus jx, and the text is inset half a
			// character width from the left.
			can.drawText(menustr[i], fwidth / 2,
					fkheight*(i%10) + exactval + jx,  paint);
			
			if((i+1)%10==0){
				can.drawRect(0, fkheight*10 - 1, width, fkheight*10, paint);
			}
		}
		
	}

	float fwidth;

	float y1;
	float y2;

	/**
	 * 计算菜单的长度和宽度 x,y
	 */
	private void menuinfo() {

		int len = 0;
		for (int i = 0; i < menustr.length; i++) {
			// The length is counted in characters; the width is (longest + 1) times the width of
			// one wide character.
			if (menustr[i].length() > len) {
				len = menustr[i].length();
			}
		}
		len++;
		width = (int) (len * fwidth);
		// Clipping mcount keeps the viewport no taller than the content, so height - allheight
		// never exceeds 0.
		if (menustr.length < mcount) {
			mcount = menustr.length;
		}
		height = fkheight * mcount - 1;

		// The frame is centered; for example, screenWidth 480, width 200 and borderw 10 give xoff
		// 130 and listx 140.
		xoff = (cobj.screenWidth - width - borderw * 2) / 2;
		listx = xoff + borderw;
		yoff = (cobj.screenHeight - height - borderw * 2) / 2;
		listy = yoff + borderw;

	}

	public void setXY(int x,int y){
		
	}
	
	@Override
	public void getResult(){
		// With no handler, a selection just closes the dialog; with one, the row index is passed
		// on and the selection cleared.
		if(mcd==null){
			if(selindex!=-1){
				closeDialog();
			}
		}else{
			if(selindex!=-1){
				mcd.clickMenu(selindex);
				selindex=-1;
			}
		}
	}
	
	/**
	 * 滚动窗口
	 * @param h 滚动的距离
	 * @return 未到头或底时返回true
	 */
	private boolean moveList(float h) {

		// For example, height 299 and allheight 899 allow by from -600 to 0; at by -590, a step of
		// -20 clamps to -600 and returns false.
		boolean flag = false;
		by += h;
		if (by < (height - allheight)) {
			by = height - allheight;
		} else if (by > 0) {
			by = 0;
		} else {
			flag = true;
		}
		return flag;
	}

}
