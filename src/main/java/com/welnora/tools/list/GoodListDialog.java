/*
 * Shows a grid of pictures in a full-screen popup, lets the user pick one by touch or by the
 * on-screen keys, and shows the picked item's text below the grid. setContent parses "name#text"
 * strings and calls initView, which draws every picture once into the offscreen bitmap goodimg and
 * stores each cell's screen rectangle in the Good array. drawDialog copies a window of goodimg
 * chosen by the scroll offsets gsx and gsy, then adds the text, the frames, the close button, the
 * title and the keys. screenClick selects on press, scrolls on drag and confirms or closes on
 * release. setContent must run before the dialog is drawn or touched, since goodimg, y and vheight
 * are set only there.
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
import com.welnora.tools.common.Txt_deal;

/****************************************************
 * 
 * 网格选择对话框。
 * 功能：可以选择某一个，也可以放弃选择。
 * 
 ****************************************************/
public class GoodListDialog extends SuperDialog {
	// 列数。
	int columns = 0;
	// 对话框的宽，一般为屏幕宽度的3/4
	private int width;
	// 对话框的高.
	private int allheight;
	// 滚动展示列表的整个宽高。
	private int gallwidth, vheight;
	// 物品列表
	private Good[] glist;
	// 关闭按钮。
	private int btnx, btny;
	private Bitmap closeimg;
	// 筐的宽度，标题下面的小框的宽度
	private int borderw, jx;
	// 对话框展示场地的位置。。
	private int x, y;
	// 整体展示，动态灰区。
	private Bitmap goodimg;
	// 物品描述图片。
	private Bitmap[] msgimg;
	// 文本显示工具类
	private Txt_deal td;
	private String title = "";
	private float title_x;
	/**
	 * gsx centres a strip narrower than the dialog; gsy is the vertical scroll, 0 at the top and
	 * negative once scrolled, clamped in moveList.
	 */
	int gsx = 0, gsy = 0;
	int rows = 0;
	// 按下的x,y坐标；
	float sx, sy;
	// 当前触发的x,y
	float ex, ey;
	// 移动的距离。一般手指的抖动动范围在fheight以内。超出这个范围视为拖动。
	float movelength = 0;
	float y1,y2;
	// 是否点击了关闭按钮。
	private boolean btnclick;
	private Xym_KeyControl xkeyc;

	public GoodListDialog(Context context) {
		this(context, new Paint());
	}

	public GoodListDialog(Context context, Paint paint) {
		this.context = context;
		dialogView = new DialogView(context, GoodListDialog.this);
		cobj = CommonObject.getInstance();
		this.paint = paint;
		// borderw is at least 1, so the frame and the cell gaps never vanish when gwidth is below
		// 4.
		borderw = cobj.gwidth / 4;
		if (borderw == 0)
			borderw = 1;
		jx = borderw;
		width = (cobj.screenWidth * 3) / 4;
		// Column count: each cell takes gwidth plus a gap jx, plus one leading gap. Example:
		// screen 480, gwidth 64 gives jx 16, width 360, columns = 344/80 = 4.
		columns = (width - jx) / (cobj.gwidth + jx);
		// 调整宽度。
		width = columns * (cobj.gwidth + jx) + jx;
		// Centres the snapped width: with the example above, width = 4*80+16 = 336 and x =
		// (480-336)/2 = 72.
		x = (cobj.screenWidth - width) / 2;
		// 存放文字描述信息的地方。
		btnclick = false;
		td = new Txt_deal(width, paint);
		xkeyc = cobj.xkeyc;
	}

	public void setTitle(String title) {
		// title_x depends only on x from the constructor, so the title can be set before or after
		// setContent.
		this.title = title;
		if (!"".equals(title))
			title_x = x + (width - paint.measureText(title)) / 2;
	}

	@Override
	public void drawDialog(Canvas canvas) {
		paint.setColor(Color.parseColor("#0072E3"));
		paint.setAlpha(180);
		canvas.drawRect(x, y, x + width, y + allheight, paint);
		paint.setAlpha(255);
		// gsy is never positive, so its absolute value is how far the strip is scrolled; with gsy
		// -40 the rows 40 to 40+vheight of goodimg fill the strip.
		canvas.drawBitmap(goodimg, new Rect(0, Math.abs(gsy), gallwidth, Math
				.abs(gsy)
				+ vheight), new Rect(x + gsx, y, x + gsx + gallwidth, y
				+ vheight), paint);
		// 物品介绍。
		showMsg(canvas);
		// 下面的筐。
		paint.setColor(Color.parseColor("#F7F7F7"));
		paint.setAlpha(255);
		// A band jx high separates the grid strip from the text area below it.
		canvas.drawRect(x, y + vheight, x + width, y + vheight + jx, paint);
		// 上面的筐。
		drawBackgroud(canvas, x - borderw, y - borderw, x + width + borderw, y
				+ allheight + borderw, borderw);

		// 关闭按钮。
		canvas.drawBitmap(closeimg, btnx, btny, paint);
		if (btnclick) {
			paint.setColor(Color.parseColor("#000000"));
			paint.setAlpha(100);
			// A dark circle over the close button shows that it is being pressed.
			canvas.drawCircle(btnx + cobj.fheight / 2, btny + cobj.fheight / 2,
					cobj.fheight / 2, paint);
		}
		// 标题
		paint.setColor(Color.parseColor("#D9B300"));
		paint.setAlpha(255);
		// The title sits in the fheight band above the dialog, the same band as the close button.
		if (!"".equals(title))
			canvas.drawText(title, title_x, y - cobj.fheight + cobj.exactval,
					paint);
		// 绘制key.
		xkeyc.drawKeys(canvas, paint);
		cobj.drawDownKey(canvas, paint);
	}

	/**
	 * Draws the selected item's text below the strip, cut to three lines of fheight, and a dark
	 * frame over the selected cell; the text bitmap is built on first selection and cached in
	 * msgimg.
	 */
	private void showMsg(Canvas canvas) {
		if (selindex != -1) {
			// 介绍也采用图片的形式。这个功能不要做得太多。
			if (msgimg[selindex] == null)
				msgimg[selindex] = td.txtToImage(new StringBuffer(
						glist[selindex].des));
			// 显示3行，多的话，需要其他驱动。。。
			if (msgimg[selindex].getHeight() > cobj.fheight * 3)
				canvas.drawBitmap(msgimg[selindex], new Rect(0, 0, msgimg[selindex].getWidth(), cobj.fheight*3), 
						new Rect(x, y + vheight + jx, x+msgimg[selindex].getWidth(), y
						+ vheight + jx+cobj.fheight*3), paint);
			else
				canvas.drawBitmap(msgimg[selindex], x, y + vheight + jx, paint);
			// 选择框。
			paint.setColor(Color.parseColor("#000000"));
			paint.setAlpha(100);
			// Cell y values already include the dialog's y, so only gsy is added; the frame is
			// then clamped to the strip, e.g. a cell at y+10 with gsy -30 starts at y.
			y1 = gsy + glist[selindex].y;
			y2 = gsy + glist[selindex].ey;
			if (y1 < y)
				y1 = y;
			if (y2 > vheight + y)
				y2 = vheight + y;
			// A cell scrolled wholly out of the strip gets no frame.
			if (y1 < y2)
				canvas.drawRect(glist[selindex].x + gsx, y1, glist[selindex].ex + gsx, y2,
					paint);
			paint.setAlpha(255);
		}
	}

	@Override
	public void showDialog(View view) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(dialogView, cobj.screenWidth,
					cobj.screenHeight);
			popupWindow.setFocusable(true);
		}
		dialogView.postInvalidate();
		popupWindow.showAsDropDown(view, 0, -cobj.screenHeight);
	}

	// 处理按键，未按中任何按键时返回true。
	private boolean dealKeyDown(float kx, float ky) {
		boolean nokey = false;
		// Up and left step back and down and right step forward, both wrapping; menu confirms. -1
		// means no key was hit.
		int val = xkeyc.getKeyValue(kx, ky);
		if (val != -1)
			switch (val) {
			case Xym_KeyValue.Key_UP:
			case Xym_KeyValue.Key_LEFT:
				// With 5 items, stepping back from 0 gives 4 and forward from 4 gives 0; from no
				// selection either step starts at 0.
				if (selindex == -1)
					selindex = 0;
				else {
					selindex--;
					if (selindex < 0)
						selindex = glist.length - 1;
				}
				break;
			case Xym_KeyValue.Key_DOWN:
			case Xym_KeyValue.Key_RIGHT:
				if (selindex == -1)
					selindex = 0;
				else {
					selindex++;
					if (selindex >= glist.length)
						selindex = 0;
				}
				break;
			case Xym_KeyValue.Key_MENU:
				getResult();
				break;
			}
		else
			nokey = true;
		return nokey;
	}

	@Override
	public void screenClick(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			sx = event.getX();
			sy = event.getY();
			// The selection is made on press, so a release without dragging can confirm it.
			cobj.keyDown(sx, sy);
			getSel(sx, sy);
			movelength = 0;
			dialogView.postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// 判断是不是点关闭了
			ex = event.getX();
			ey = event.getY();
			// A press on the close button wins over keys and cells on release.
			if (btnclick) {
				btnclick = false;
				popupWindow.dismiss();
			} else {
				// Confirms only when the release hit no key and lands on a cell; a release on the
				// background leaves the selection unconfirmed.
				if (dealKeyDown(ex, ey)) {
					if(isKey(ex, ey))
						getResult();
				}
			}
			cobj.clearKeyAction();
			dialogView.postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			ex = event.getX();
			ey = event.getY();
			// Travel adds up over all moves since the press; with fheight 20, three moves of 8
			// give 24 and turn the touch into a drag.
			movelength += Math.abs(ex - sx) + Math.abs(ey - sy);
			// Only vertical movement scrolls, measured since the previous event because sx and sy
			// are updated below.
			moveList(ey - sy);
			if (movelength > cobj.fheight) {
				// 清除选中的属性
				selindex = -1;
				// 清除key选中
				cobj.clearKeyAction();
				btnclick = false;
				dialogView.postInvalidate();
			}
			sx = ex;
			sy = ey;
		}
	}

	@Override
	public void getResult() {
        // Without a handler a selection just closes the dialog; with one, the index is passed on
        // and the dialog is not closed here.
        if (mcd == null) {
            if (selindex != -1) closeDialog();
        } else {
            if (selindex != -1) mcd.clickMenu(selindex);
        }
	}

	public void destroy() {
		// 清除引用计数。
		msgimg = null;
		glist = null;
		goodimg = null;
		// Drawing and touch handling use these arrays, so call this only once the dialog is no
		// longer shown.
		System.gc();
	}
	
	// 手指抬起时，判断是否选中了。否则将会有误操作，跑到背景层了。
	private boolean isKey(float sx,float sy){
		// Same hit test as getSel, but it only reports a hit and leaves the selection as it is.
		if (sx > x && sx < x + width && sy > y && sy < y + vheight)
			for (int i = 0; i < glist.length; i++)
				if (sx >= glist[i].x+gsx && sx <= glist[i].ex+gsx && sy >= glist[i].y+gsy
						&& sy <= glist[i].ey+gsy)
					return true;
		return false;
	}

	// 根据触发屏幕坐标获取选中的项目
	private void getSel(float sx, float sy) {
		// The close button is an fheight square tested before the grid, so it takes the press even
		// where they overlap.
		if (sx >= btnx && sx <= btnx + cobj.fheight && sy >= btny
				&& sy <= btny + cobj.fheight)
			btnclick = true;
		else if (sx > x && sx < x + width && sy > y && sy < y + vheight)
			for (int i = 0; i < glist.length; i++)
				if (sx >= glist[i].x+gsx && sx <= glist[i].ex+gsx && sy >= glist[i].y+gsy
						&& sy <= glist[i].ey+gsy) {
					selindex = i;
					return;
				}
	}

	// 控制黑筐，拖动，动画。。。
	private void moveList(float y) {
		// Keeps the strip inside goodimg: with gwidth 64, jx 16 and three rows, goodimg is 256
		// high, vheight 176, so gsy stays in [-80, 0].
		gsy += y;

		// 计算滚动区域。
		if (gsy > 0)
			gsy = 0;
		if (gsy < vheight - goodimg.getHeight())
			gsy = vheight - goodimg.getHeight();
	}

	@Override
	public void setContent(String[] str, MenuClickDeal mcd) {
		// 此格式为"图片名#描述信息", 为了节省内存，图片没有转化实体。
		this.mcd = mcd;
		glist = new Good[str.length];
		msgimg = new Bitmap[str.length];
		for (int i = 0; i < str.length; i++) {
			glist[i] = new Good();
			// Splits at the first '#', so the text may itself contain '#'; a string with none
			// throws and leaves the list part filled.
			int ind = str[i].indexOf('#');
			if (ind == -1)
				throw new RuntimeException("错误的参数:" + str[i]);
			glist[i].iname = str[i].substring(0, ind);
			glist[i].des = str[i].substring(ind + 1);
		}
		// Old indexes do not fit the new list, so the selection is cleared.
		selindex = -1;
		// 根据设置，生成必须的东西。
		initView();
	}

	/**
	 * 根据参数生成必要的参数和内容，感觉可以多创建几个函数。。。
	 */
	private void initView() {
		// 行数。
		rows = glist.length % columns == 0 ? glist.length / columns : glist.length / columns + 1;
		// 如果只有一行，要缩小高度。避免出现空白。
		if (rows < 2) {
			// One row: the strip is one cell high and only as wide as the items, plus three text
			// lines and gaps.
			allheight = jx * 3 + cobj.gwidth + cobj.fheight * 3;
			gallwidth = jx + (cobj.gwidth + jx) * glist.length;
			vheight = jx * 2 + cobj.gwidth;
		} else {
			// Several rows: two rows are visible at once and the rest are reached by scrolling.
			allheight = jx * 4 + cobj.gwidth * 2 + cobj.fheight * 3;
			gallwidth = width;
			// 可见框高度。
			vheight = cobj.gwidth * 2 + jx * 3;
		}
		y = (cobj.screenHeight - allheight) / 2;
		// goodimg holds every row, so its height minus vheight is the scroll range.
		goodimg = Bitmap.createBitmap(gallwidth, rows * (cobj.gwidth + jx) + jx,
				Bitmap.Config.ARGB_8888);
		// 绘制内容
		Canvas c = new Canvas(goodimg);
		int gh = 0;
		for (int i = 0; i < glist.length; i++) {
			// 重新绘制大小
			Bitmap lsimg = cobj.resizeImage(
					cobj.timgdeal.dealImage(glist[i].iname), cobj.gwidth,
					cobj.gwidth);
			// gh is set at each row start: item 5 with 4 columns is row 1, so gh = 16+80 = 96 and
			// x = 1*80+16 = 96.
			if (i % columns == 0)
				gh = jx + (i / columns) * (cobj.gwidth + jx);
			glist[i].x = (i % columns) * (cobj.gwidth + jx) + jx;
			glist[i].y = gh;
			c.drawBitmap(lsimg, glist[i].x, gh, paint);
			// The picture is drawn at bitmap coordinates, then the cell is moved to screen
			// coordinates; gsx and gsy are added only when hit testing and drawing.
			glist[i].x += x;
			glist[i].y += y;
			glist[i].ex = glist[i].x + cobj.gwidth;
			glist[i].ey = glist[i].y + cobj.gwidth;
		}
		// The image is built once; the button moves with each layout.
		if (closeimg == null) {
			// 关闭按钮的一些控制。
			int radius = cobj.fheight / 2;
			// sl insets the ends of the cross from the button's edges by 0.55 of the radius.
			float sl = radius * 0.550f;
			closeimg = Bitmap.createBitmap(cobj.fheight, cobj.fheight,
					Bitmap.Config.ARGB_8888);
			c = new Canvas(closeimg);
			paint.setColor(Color.parseColor("#8E8E8E"));
			paint.setAlpha(180);
			c.drawCircle(radius, radius, radius, paint);
			paint.setColor(Color.parseColor("#FFFFFF"));
			c.drawLine(sl, sl, cobj.fheight - sl, cobj.fheight - sl, paint);
			c.drawLine(cobj.fheight - sl, sl, sl, cobj.fheight - sl, paint);
			paint.setAlpha(255);
		}
		// The button sits above the dialog's top right corner, its right edge jx past the dialog.
		btnx = x + width + jx - cobj.fheight;
		btny = y - cobj.fheight;
		gsx = 0;
		// A one-row strip narrower than the dialog is centred.
		if (gallwidth < width)
			gsx = (width - gallwidth) / 2;
	}
}
