/*
 * Lays out a marked-up text buffer into a scrollable reader that is drawn full screen or as a
 * floating window with a title bar. dealTxt runs two passes over the buffer. predeal measures line
 * and image heights and splits the content into segments of at least one page. The second pass
 * draws each segment into its own bitmap in gamebg. drawtxt or drawdialogtxt then copies the slice
 * starting at the scroll offset ind onto the view's canvas. screenClick turns touches into drags,
 * animated flings, page turns, slider moves, link opens and back-button calls. ind, scrollx and
 * isclick are shared with MoveTxt threads, and nothing synchronizes them.
 */
package com.welnora.txtread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.welnora.txtread.iface.FlyCat_EndDraw;
import com.welnora.txtread.iface.FlyCat_PreDraw;
import com.welnora.txtread.iface.FlyCat_ReadDeal;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FlyCatRead {
	
	/**
	 * Gesture and hit-test results returned by clickObj and getAction; TR_LEFT and TR_RIGHT are
	 * also the page directions accepted by showpage.
	 */
	protected static final int TR_UP=0, TR_DOWN=1, TR_LEFT=2, TR_RIGHT=3,TR_BTN=4,
			TR_SCROLL=5,TR_NULL=6;

	/**
	 * Start point of the current gesture; sy is moved forward whenever the swipe speed class
	 * changes, so a fling is measured from the start of its last phase.
	 */
	private float sx;

	private float sy;

	private float ey;

	/**
	 * Window origin on the canvas; both are 0 for the full-screen constructors.
	 */
	public float fx;

	public float fy;

	/**
	 * txtheight is the visible text area height in pixels; ind is the document y coordinate shown
	 * at the top of that area.
	 */
	public float txtheight = 0, ind = 0;
	
	/**
	 * Current background and text colours while laying out; an empty background means no box is
	 * drawn behind characters.
	 */
	public String dc[] = new String[]{"","#000000"};
	//0.边框及百分比文字 1.标题文字 4.标题栏及底栏背景 5.进度条背景 6.返回键及滑块背景 7.返回键文字及滑块按下边框
	public String fcolor[] = new String[]{"#ffffff","#ffffff","#ff0000","#000000"
		,"#6C6C6C","#ffffff","#F0F0F0","#FF0000"};
	
	/**
	 * In full-screen mode this means the slider is grabbed; in dialog mode it makes the right-edge
	 * scroll indicator visible.
	 */
	public boolean isclick = false;
	
	private boolean isurl =false;
	
	/**
	 * Markup source; dealTxt deletes from it as it goes, so it is empty once layout has finished.
	 */
	public StringBuffer sb = new StringBuffer();

	private int width;

	/**
	 * Full-screen: slider x in 0..jdx. Dialog: y offset of the scroll indicator below the title
	 * bar.
	 */
	private float scrollx = -1;

	private int height;
	
	public String title="";
	
	private Context context;
	
	/**以下是读小说的参数*/
	//字体高
	private int fheight;
	//全角字长/半角字长
	private int fwidth, fwidtha;
	//精确补正值
	public float exactval;
	//定字用x坐标
	private float backx, jdx, scr_w;
	/**
	 * One bitmap per layout segment; null until dealTxt has run or after destoryInfo.
	 */
	public Bitmap gamebg[] = null;
	
	//处理时的最大上限
	float sheight = 0,sumheight;
	/**
	 * Height used so far in the current segment, reset at each segment change.
	 */
	private float imgh;
	private int imgindex;
	/**
	 * Segment heights produced by predeal; dealTxt starts a new bitmap when imgh reaches the
	 * current entry, and the draw methods sum them to find ind.
	 */
	private List<Float> imgheight;
	/**
	 * Canvas over the segment bitmap being filled (also briefly over the back button bitmap).
	 */
	Canvas c;
	
	/**
	 * Finished links, each holding one rectangle per line it spans, in document coordinates.
	 */
	private List<FlyCat_Url> flyurl=new ArrayList<FlyCat_Url>();
	/**
	 * Link and line rectangle under construction during layout; clickObj also reuses these fields
	 * while hit-testing.
	 */
	private FlyCat_Url fu=null;
	private FlyCat_Point fp=null;
	
	//阅读模式：0 全屏，1 对话框
	public int readMode;
	
	//行数
	public int rows;
	
	public static final int READ_MODE_NORMAL=0;
	public static final int READ_MODE_DIALOG=1;
	
	/**
	 * View whose drawing and touch events come back to this object through setFc.
	 */
	public FlyCatReadView fcv;
	
	//小说处理接口
	private FlyCat_ReadDeal fcr;
	/**
	 * Default background and foreground hooks are set by initDrawImpl; the setters replace them.
	 */
	private FlyCat_PreDraw fpd;
	private FlyCat_EndDraw fed;
	private Bitmap backbtn;
	private PopupWindow popupWindow;
	/**
	 * Single shared paint; layout and drawing change its colour, alpha, style, alignment and
	 * underline as they go.
	 */
	private Paint p;
	
	/**
	 * 生成一个小说对象(自由绘制窗口)
	 * @param context 上下文对象
	 * @param fx 窗口X坐标
	 * @param fy 窗口Y坐标
	 * @param width 窗口宽
	 * @param height 窗口高
	 */
	public FlyCatRead(Context context,float fx,float fy,int width,int height)
	{
		this.context=context;
		this.width=width;
		this.height=height;
		this.fx=fx;
		this.fy=fy;
		// Picks a text size from the window size and creates a fresh paint before initData reads
		// its metrics.
		setFsize(adjustFontSize(width, height));
		readMode=READ_MODE_DIALOG;
		fcv=new FlyCatReadView(context);
		fcv.setFc(this);
		initData();
		initDrawImpl();
		// Only the dialog constructors build the close icon, since only drawdialogtxt draws it.
		createBackBtn();
	}
	
	/**
	 * 生成一个小说对象(自由绘制窗口)
	 * @param context 上下文对象
	 * @param fx 窗口X坐标
	 * @param fy 窗口Y坐标
	 * @param width 窗口宽
	 * @param height 窗口高
	 * @param p 外部画笔
	 */
	public FlyCatRead(Context context,float fx,float fy,int width,int height,Paint p)
	{
		this.context=context;
		this.width=width;
		this.height=height;
		// With an external paint, no text size is chosen here; the line height comes from whatever
		// size that paint already has.
		this.p=p;
		this.fx=fx;
		this.fy=fy;
		readMode=READ_MODE_DIALOG;
		fcv=new FlyCatReadView(context);
		fcv.setFc(this);
		initData();
		initDrawImpl();
		createBackBtn();
	}
	
	/**
	 * 生成一个小说对象(全屏窗口)
	 * @param context 上下文对象
	 * @param width 屏幕宽
	 * @param height 屏幕高
	 */
	public FlyCatRead(Context context,int width,int height)
	{
		this.context=context;
		this.width=width;
		this.height=height;
		this.fx=0;
		this.fy=0;
		setFsize(adjustFontSize(width, height));
		readMode=READ_MODE_NORMAL;
		fcv=new FlyCatReadView(context);
		fcv.setFc(this);
		initData();
		initDrawImpl();
	}
	
	/**
	 * 生成一个小说对象(全屏窗口)
	 * @param context 上下文对象
	 * @param width 屏幕宽
	 * @param height 屏幕高
	 * @param p 外部画笔
	 */
	public FlyCatRead(Context context,int width,int height,Paint p)
	{
		this.context=context;
		this.width=width;
		this.height=height;
		this.fx=0;
		this.fy=0;
		this.p=p;
		readMode=READ_MODE_NORMAL;
		fcv=new FlyCatReadView(context);
		fcv.setFc(this);
		initData();
		initDrawImpl();
	}
	
	/**
	 * 生成一个小说对象(全屏窗口),带上标题和指定文章
	 * @param context 上下文对象
	 * @param width 屏幕宽
	 * @param height 屏幕高
	 * @param p 外部画笔
	 * @param title 文章标题
	 * @param sb 文章内容
	 */
	public FlyCatRead(Context context,int width,int height,Paint p,String title,StringBuffer sb)
	{
		this(context, width, height, p, title);
		// Replaces the buffer after the chained constructor has finished.
		this.sb=sb;
	}
	
	/**
	 * 生成一个小说对象(全屏窗口),带上标题
	 * @param context 上下文对象
	 * @param width 屏幕宽
	 * @param height 屏幕高
	 * @param p 外部画笔
	 * @param title 文章标题
	 */
	public FlyCatRead(Context context,int width,int height,Paint p,String title)
	{
		this(context, width, height, p);
		this.title=title;
	}
	
	/**
	 * Must be set before dealTxt, which throws without it; it also supplies images for names
	 * starting with "?" and receives the back action.
	 */
	public void setFlyCat_ReadDeal(FlyCat_ReadDeal fcr)
	{
		this.fcr=fcr;
	}
	
	public void setFlyCat_PreDraw(FlyCat_PreDraw fpd)
	{
		this.fpd=fpd;
	}
	
	public void setFlyCat_EndDraw(FlyCat_EndDraw fed)
	{
		this.fed=fed;
	}
	
	private void initDrawImpl()
	{
		// Default background: a white fill behind the text area, just below a title bar one line
		// high.
		fpd=new FlyCat_PreDraw() {
			@Override
			public void drawView(Canvas c, Paint p, int fheight, float txtheight) {
				p.setColor(Color.parseColor("#ffffff"));
				c.drawRect(fx, fheight+fy, fx+width, fheight+fy+txtheight, p);
			}
		};
		fed=new FlyCat_EndDraw() {
			@Override
			public void drawView(Canvas c, Paint p, int fheight, float txtheight) {
				
			}
		};
	}
	
	//条件测试，设置字号
	private void setFsize(int fsize)
	{
		// A size of -1 falls back to 15.
		p=new Paint();
		if(fsize!=-1)
			p.setTextSize(fsize);
		else
			p.setTextSize(15);
		p.setAntiAlias(true);
		p.setAlpha(255);
	}
	
	private void changeFont()
	{
		Rect bounds = new Rect();
		// fwidth is the width of a full-width character and fwidtha that of a Latin capital; the
		// bottom bar is laid out in these units.
		p.getTextBounds("啊", 0, 1, bounds);
		fwidth = bounds.width();
		p.getTextBounds("W", 0, 1, bounds);
		fwidtha = bounds.width();
		// The back button takes the last four full-width characters of the bottom bar, and the
		// progress track ends five narrow characters before it.
		backx = width - (fwidth * 4);
		jdx = backx - (fwidtha * 5);
		rows=height/fheight;
		if(readMode==READ_MODE_DIALOG)
		{
			// The dialog layout loses only the title bar. Full screen also loses the bottom bar,
			// e.g. height 800 and fheight 36 give rows 22 and txtheight 720.
			txtheight=height-fheight;
		}else
		{
			txtheight= (rows-2)*fheight;
		}
	}
	
	/**
	 * Recomputes line height and bar geometry for the new paint; bitmaps already built by dealTxt
	 * keep their earlier layout.
	 */
	public void setPaint(Paint p)
	{
		this.p=p;
		initData();
	}
	
	//初始化数据(在进行数据处理前必须调用该方法)
	private void initData()
	{
		// Line height spans the font's full extent; exactval is the distance from a line's top
		// down to its baseline, so text drawn at y has its line top at y - exactval.
		FontMetrics fm = p.getFontMetrics();
		fheight = (int) (fm.bottom - fm.top);
		exactval=Math.abs(fm.top);
		changeFont();
		
	}
	
	public void showText()
	{
		// Shows the view directly, so dealTxt must already have filled gamebg.
		fcv.map = 0;
		((Activity) context).setContentView(fcv);
	}
	
	public void showText(Activity a)
	{
		fcv.map = 0;
		a.setContentView(fcv);
	}
	
	public void superShowText()
	{
		superShowText((Activity) context);
	}
	
	public void superShowText(Activity a)
	{
		// Layout already done: just show. Otherwise the view is shown in its loading state and
		// layout runs on a background thread; SuperShowTxt resets map to 0 afterwards.
		if (gamebg != null)
		{
			showText(a);
		}else
		{
			fcv.map = -1;
			a.setContentView(fcv);
			new Thread(new SuperShowTxt()).start();
		}
	}
	
	private boolean popupShown=false;
	
	public void showPopText(View parent,int x,int y)
	{
		// The popup is created once and reused; layout runs in the background only the first time,
		// while gamebg is still null.
		if(popupWindow==null)
		{
			popupWindow=new PopupWindow(fcv,width, height);
			popupWindow.setFocusable(true);
		}
		popupWindow.showAsDropDown(parent, x, y);
		popupShown=true;
		if(gamebg==null)
		{
			fcv.map = -1;
			new Thread(new SuperShowTxt()).start();
		}
	}
	
	private void createBackBtn()
	{
		if(backbtn==null)
		{
			// Draws a translucent circle with a cross, one line high, for the dialog title bar's
			// close spot.
			int r=fheight/2;
			float sl=r*0.55f;
	        backbtn = Bitmap.createBitmap(fheight, fheight, Bitmap.Config.ARGB_8888);
	        c = new Canvas(backbtn);
	        p.setColor(Color.parseColor("#EA0000"));
	        p.setAlpha(180);
	        c.drawCircle(r,r,r, p);
	        p.setColor(Color.parseColor("#FFFFFF"));
	        c.drawLine(sl,sl, fheight-sl, fheight-sl, p);
	        c.drawLine(fheight-sl, sl, sl, fheight-sl, p);
		}
	}
	
	//屏幕事件
	int kflag=0;
	protected void screenClick(MotionEvent event)
	{
		// Each event ends with a redraw request, so scroll changes made here appear on the next
		// frame.
		kflag = event.getAction();

		switch (kflag)
		{
		case MotionEvent.ACTION_DOWN:
			sx = event.getX();
			sy = event.getY();
			// Hit-testing happens first. It may open a link or grab the slider, and in dialog mode
			// isclick is then forced on to show the indicator.
			int i=clickObj(sx, sy);
			if(readMode==READ_MODE_DIALOG)isclick = true;
			lsx = sx; lsy = sy;
			stime=System.currentTimeMillis();
			ltime = stime;
			lastspeed_status=SPEED_NH;
			nowspeed_status=SPEED_NH;
			movelength=0;
			// Back: the popup is dismissed before the handler is told.
			if(i==TR_BTN)
			{
				isclick=false;
				if(popupShown)
				{
					popupWindow.dismiss();
					popupShown=false;
				}
				fcr.clickBack();
				System.gc();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			//如果是滚动按钮的话首先进行滚动
			if(isclick&&readMode!=READ_MODE_DIALOG)
			{
				ex = event.getX();
				ey = event.getY();
				moveScroll(ex-sx);
				sx = ex; sy = ey;
				break;
			}
			ey = event.getY();
			ex = event.getX();
			// Content follows the finger vertically, and both axes add to movelength so a tap can
			// be told from a drag.
			moveonce=ey-lsy;
			moveList(moveonce);
			moveonce=Math.abs(moveonce);
			movelength+=moveonce+Math.abs(ex-lsx);
			ntime=System.currentTimeMillis();
			//计算平均速度
			timelength=(int) (ntime-ltime);
			if(timelength==0)timelength=1;
			if(moveonce==0)moveonce=1;
			// Measured in milliseconds per pixel, so larger means slower. For example, 30 ms over
			// 6 px gives 5, which falls between the two limits and is classed as SPEED_HH.
			avgspeed=timelength/moveonce;
			if(avgspeed>=SPEED_MAX)
			{
				if(nowspeed_status!=SPEED_NH)lastspeed_status=nowspeed_status;
				nowspeed_status=SPEED_NH;
			}else
			if(avgspeed<=SPEED_MIN){
				// Entering a faster class restarts the fling measurement from the previous point
				// and time.
				if(nowspeed_status!=SPEED_SH){
					lastspeed_status=nowspeed_status;
					nowspeed_status=SPEED_SH;
					sy=lsy;
					stime=ntime;
				}
			}else{
				if(nowspeed_status!=SPEED_HH){
					lastspeed_status=nowspeed_status;
					nowspeed_status=SPEED_HH;
					sy=lsy;
					stime=ntime;
				}
			}
			ltime=ntime;
			lsy=ey;
			lsx=ex;
			break;

		case MotionEvent.ACTION_UP:
			etime=System.currentTimeMillis();
			if(readMode==READ_MODE_NORMAL)
			{
				if(isclick)
				{
					isclick = false;
					break;
				}
				ex = event.getX();
				ey = event.getY();
				// Under one line of total travel and still slow counts as a tap, so nothing
				// further happens.
				if(movelength<fheight&&nowspeed_status==SPEED_NH)break;
				int offset=Math.abs((int)(ey-sy));
				// If the last phase moved less than a line, the class of the phase before it
				// decides whether the release is a fling.
				if(offset<fheight)
				{
					nowspeed_status=lastspeed_status;
				}
				if(nowspeed_status!=SPEED_NH)
				{
					getAction(sx, sy, ex,ey);
				}
			}else
			{
				isclick = false;
				ex = event.getX();
				ey = event.getY();
				if(movelength<fheight&&nowspeed_status==SPEED_NH)break;
				int offset=Math.abs((int)(ey-sy));
				if(offset<fheight)
				{
					nowspeed_status=lastspeed_status;
				}
				if(nowspeed_status!=SPEED_NH)
				{
					getAction(sx, sy, ex,ey);
				}
			}
			break;
		}
		fcv.postInvalidate();
	}
	
	/**
	 * Applies a drag step. Moving the finger down lowers ind, and ind is clamped to
	 * 0..sheight-txtheight+1. The return value is always true.
	 */
	private boolean moveList(float movey)
	{
		// 判断滚动是否可行
		if (sheight <= txtheight) {return true;}
		ind-=movey;
		//ind计算
		if (movey < 0)
		{
			if (sheight - txtheight < ind)
				ind = sheight - txtheight + 1;
		} else
		{
			if (ind <= 0) ind = 0;
		}
		if(readMode==READ_MODE_DIALOG)
		{
			// The indicator's bottom tracks the bottom of the view. With sheight 2000, txtheight
			// 500 and scr_w 125, ind 0 gives 0 and ind 1500 gives 375.
			scrollx = ((ind+txtheight)/sheight)*txtheight-scr_w;
		}else
		{
			// The slider's right edge follows the bottom of the view; e.g. sheight 2000, txtheight
			// 500, jdx 300 gives 75 at the top.
			scrollx = (((ind + txtheight) / sheight) * jdx);
		}
		return true;
	}
	
	/**以下用于动作处理*/
	float lsx,lsy;
	  
	long ltime,ntime;
	int timelength;
	float avgspeed;
	private float ex;
	private int lastspeed_status,nowspeed_status;
	
	//速度类型
	private final int SPEED_HH=1000, SPEED_NH=1001, SPEED_SH=1002;
	//极限最小速度/毫秒
	private final float SPEED_MIN=1f;
	//极限最大速度/毫秒
	private final float SPEED_MAX=10f;

	long stime;
	long etime;
	float movelength;
	float moveonce;
	
	
	/**
	 * 该方法用于处理文章，会进行耗时的工作，如果在全屏状态下，建议使用superShowText方法，因为里面会使用到线程进行处理
	 */
	public void dealTxt()
	{
		// Heavy work: it allocates one bitmap per segment and consumes sb, so a second call lays
		// out only what sb holds at that time.
		if(fcr==null)
		{
			throw new RuntimeException("很抱歉，未发现实现的接口对象，请将实现FlyCat_ReadDeal接口的对象赋值给本类的fcr属性");
		}
		float len=0;
		float oldsheight;
		imgheight = new ArrayList<Float>();
		imgh=0;
		imgindex=0;
		// The measuring pass leaves the total height in sheight and the completed segment heights
		// in imgheight.
		predeal();
		if(imgheight.size()!=0){
			gamebg=new Bitmap[imgheight.size()];
			imgh=0;
			for(int i=0;i<imgheight.size();i++)
			{
				imgh+=imgheight.get(i);
			}
			// The remaining height plus 5 is added to the last segment. With ind capped at
			// sheight-txtheight+1, that segment then always holds at least a page past ind.
			imgh=sheight-imgh+5;
			imgheight.set(imgheight.size()-1, imgheight.get(imgheight.size()-1)+imgh);
		}else{
			gamebg=new Bitmap[1];
			// Without any completed segment, one bitmap at least a page high is used.
			if(txtheight>(sheight+5))
			{
				imgheight.add(txtheight);
			}else
			{
				imgheight.add(sheight+5);
			}
		}
		imgh=0;
		flyurl  = new ArrayList<FlyCat_Url>();
		gamebg[imgindex] = Bitmap.createBitmap(width, (int)(Math.ceil(imgheight.get(imgindex))), Bitmap.Config.ARGB_8888);
		c = new Canvas(gamebg[imgindex]);
		len=0;
		oldsheight=sheight;
		// Until the end of this method, sheight is the baseline within the current bitmap and
		// sumheight the baseline within the whole document; both start one ascent below the top.
		sumheight=exactval;
		sheight=exactval;
		isurl=false;
		//处理命令与文字
		while(sb.length()>0)
		{
			boolean isdel=true;
			//命令项去判断是否有命令
			if(sb.charAt(0)=='['&&sb.length()>3)
			{
				String action;
				if(sb.length()<6)
					action=sb.substring(1);
				else
					action=sb.substring(1,6);
				// Example: "[c:#ff0000]" sets the text colour to "#ff0000" and deletes through the
				// bracket; "[/c]" resets it to black.
				if(action.startsWith("c:"))
				{
					int cu=sb.indexOf("]");
					if(cu!=-1)
					{
						action=sb.substring(3,cu);
						dc[1]=action;
						sb.delete(0, cu+1);
					}
					else isdel=false;
				}else if(action.startsWith("bc:"))
				{
					int cu=sb.indexOf("]");
					if(cu!=-1)
					{
						action=sb.substring(4,cu);
						dc[0]=action;
						sb.delete(0, cu+1);
					}
					else isdel=false;
				}else if(action.startsWith("img:"))
				{
					int cu=sb.indexOf("]");
					if(cu!=-1)
					{
						action=sb.substring(5,cu);
						len=dealPicture(action, c, len);
						sb.delete(0, cu+1);
					}
					else isdel=false;
				}else if(action.startsWith("url:"))
				{
					int cu=sb.indexOf("]");
					if(cu!=-1)
					{
						action=sb.substring(5,cu);
						fu=new FlyCat_Url();
						fp=new FlyCat_Point();
						// A link rectangle starts at the current x and baseline; the hit test in
						// clickObj converts these to screen coordinates.
						fp.px=len;
						fp.py=sumheight;
						fu.url=action;
						isurl=true;
						sb.delete(0, cu+1);
					}
					else isdel=false;
				}else if(action.startsWith("/c]"))
				{
					sb.delete(0, 4);
					dc[1]="#000000";
				}else if(action.startsWith("/bc]"))
				{
					sb.delete(0, 5);
					dc[0]="";
				}else if(action.startsWith("/url]"))
				{
					sb.delete(0, 6);
					// Closes the last line rectangle and files the link; a "[/url]" with no open
					// link is left unchecked.
					fp.pex=len;
					fp.pey=sumheight+fheight;
					fu.lpoint.add(fp);
					flyurl.add(fu);
					isurl=false;
					p.setUnderlineText(false);
				}else
				{
					// Unknown tags fall through to be printed as text.
					isdel=false;
				}
			}else
			{
				isdel=false;
			}
			if(!isdel)
			{
				//换行判断
				if (sb.charAt(0) == '\n')
				{
					// A newline inside a link closes that line's rectangle and opens a new one at
					// x 0 on the next line.
					if(isurl)
					{
						fp.pex=len;
						fp.pey=sumheight+fheight;
						fu.lpoint.add(fp);
						fp=new FlyCat_Point();
						fp.px=0;
						fp.py=sumheight+fheight;
					}
					sumheight+=fheight;
					sheight+=fheight;
					imgh+=fheight;
					// The segment is full once the lines added match what predeal recorded, so the
					// next line goes into a new bitmap whose baseline restarts at exactval.
					if(imgh>=imgheight.get(imgindex))
					{
						imgindex++;
						gamebg[imgindex] = Bitmap.createBitmap(width, (int)(Math.ceil(imgheight.get(imgindex))), Bitmap.Config.ARGB_8888);
						c = new Canvas(gamebg[imgindex]);
						imgh=0;
						sheight=exactval;
					}
					len = 0;
					sb.deleteCharAt(0);
					continue;
				} 
				else
				{
					// Each character is measured alone; if it would pass the right edge it wraps
					// before drawing, so no character is split.
					float lsth = txtWidth(sb.charAt(0)+"");
					if(len+lsth>width){
						if(isurl)
						{
							fp.pex=len;
							fp.pey=sumheight+fheight;
							fu.lpoint.add(fp);
							fp=new FlyCat_Point();
							fp.px=0;
							fp.py=sumheight+fheight;
						}
						sumheight+=fheight;
						sheight+=fheight;
						imgh+=fheight;
						if(imgh>=imgheight.get(imgindex))
						{
							imgindex++;
							gamebg[imgindex] = Bitmap.createBitmap(width, (int)(Math.ceil(imgheight.get(imgindex))), Bitmap.Config.ARGB_8888);
							c = new Canvas(gamebg[imgindex]);
							imgh=0;
							sheight=exactval;
						}
						len=0;
					}
					// The background box covers the whole line height from line top, not just the
					// glyph.
					if(!"".equals(dc[0])){
						p.setColor(Color.parseColor(dc[0]));
						c.drawRect(new RectF(len,sheight-exactval,len+lsth,sheight-exactval+fheight), p);
					}
					if(isurl)
					{
						p.setUnderlineText(true);
					}else
					{
						p.setUnderlineText(false);
					}
					p.setColor(Color.parseColor(dc[1]));
					c.drawText(sb.charAt(0)+"",len,sheight,p);
					len += lsth;
					sb.deleteCharAt(0);
				}
			}
		}
		// Restores the total document height that predeal computed, which scrolling and drawing
		// rely on.
		sheight=oldsheight;
		if (sheight <= txtheight)
		{
			scrollx = jdx;
			if(readMode==READ_MODE_DIALOG)
			{
				scrollx=0;
				scr_w=txtheight;
			}
		} else
		{
			// Slider position for ind 0. Example: txtheight 500, sheight 2000 and jdx 300 give 75.
			// Dialog mode instead sizes the indicator, and scr_w is at least 2 px.
			scrollx = (txtheight / sheight)*jdx;
			if(readMode==READ_MODE_DIALOG)
			{
				scrollx=0;
				scr_w=(txtheight / sheight)*txtheight;
				if(scr_w<2)scr_w=2;
			}
		}
		ind = 0;
	}
	
	/**
	 * Mirrors dealTxt's tag handling and line breaking on a copy of sb, and draws nothing. Both
	 * passes must advance heights by the same amounts in the same order.
	 */
	protected void predeal()
	{
		float len=0;
		// Works on a copy so the real buffer is still whole for the drawing pass.
		StringBuffer sb=new StringBuffer(this.sb);
		sheight=0;
		float lsth;
		while(sb.length()>0)
		{
			boolean isdel=true;
			//命令项去判断是否有命令
			if(sb.charAt(0)=='['&&sb.length()>3)
			{
				String action;
				if(sb.length()<6)
					action=sb.substring(1);
				else
					action=sb.substring(1,6);
				if(action.startsWith("c:"))
				{
					int cu=sb.indexOf("]");
					if(cu!=-1)
					{
						sb.delete(0, cu+1);
					}
					else isdel=false;
				}else if(action.startsWith("bc:"))
				{
					int cu=sb.indexOf("]");
					if(cu!=-1)
					{
						sb.delete(0, cu+1);
					}
					else isdel=false;
				}else if(action.startsWith("img:"))
				{
					int cu=sb.indexOf("]");
					if(cu!=-1)
					{
						action=sb.substring(5,cu);
						len=predealPicture(action, len);
						sb.delete(0, cu+1);
					}
					else isdel=false;
				}else if(action.startsWith("url:"))
				{
					int cu=sb.indexOf("]");
					if(cu!=-1)
					{
						isurl=true;
						sb.delete(0, cu+1);
					}
					else isdel=false;
				}else if(action.startsWith("/c]"))
				{
					sb.delete(0, 4);
				}else if(action.startsWith("/bc]"))
				{
					sb.delete(0, 5);
				}else if(action.startsWith("/url]"))
				{
					sb.delete(0, 6);
				}else
				{
					isdel=false;
				}
			}else
			{
				isdel=false;
			}
			if(!isdel)
			{
				//换行判断
				if (sb.charAt(0) == '\n')
				{
					// A segment is closed as soon as it reaches a page, so every closed segment is
					// at least txtheight high.
					imgh+=fheight;
					if(imgh>=txtheight)
					{
						imgheight.add(imgh);
						imgh=0;
					}
					sheight+=fheight;
					len = 0;
					sb.deleteCharAt(0);
					continue;
				} else
				{
					lsth = txtWidth(sb.charAt(0)+"");
					if(len+lsth>width){
						imgh+=fheight;
						if(imgh>=txtheight)
						{
							imgheight.add(imgh);
							imgh=0;
						}
						sheight+=fheight;
						len=0;
					}
					len += lsth;
					sb.deleteCharAt(0);
				}
			}
		}
		// Counts the final line, which has no newline after it.
		sheight+=fheight;
	}
	
	/**
	 * Width of a string in the current paint; an empty string measures 0.
	 */
	protected float txtWidth(String str)
	{
		float len = 0;
		if ("".equals(str)) return len;
		len=p.measureText(str);
		return len;
	}
	
	/**文本显示方法
	 * @param canvas 画布*/
	float drawh;
	/**
	 * Full-screen frame: title bar, text slice from the segment bitmaps, then a bottom bar with
	 * progress track, percentage, back button and slider.
	 */
	protected void drawtxt(Canvas canvas)
	{
		if (canvas == null)throw new RuntimeException("Canvas不能为空");
		if (gamebg == null)throw new RuntimeException("文本未被初始化");
		//填充白色
		fpd.drawView(canvas, p, fheight, txtheight);
		//边框
		p.setColor(Color.parseColor(fcolor[0]));
		p.setStyle(Style.STROKE);
		canvas.drawRect(new RectF(0, 0, width, height), p);
		p.setStyle(Style.FILL);
		canvas.drawRect(new RectF(0, (rows-1)*fheight, width, (rows-1)*fheight+1), p);
		//标题栏
		p.setColor(Color.parseColor(fcolor[4]));
		canvas.drawRect(new RectF(0, 0, width, fheight), p);
		p.setTextAlign(Align.CENTER);
		p.setColor(Color.parseColor(fcolor[1]));
		//画标题
		canvas.drawText(title, width / 2, exactval, p);
		float beginimg=0;
		imgh = 0;
		imgindex = -1;
		// Walks the cumulative segment heights to find the segment containing ind; beginimg is
		// ind's offset inside it.
		for (int i = 0; i < imgheight.size(); i++)
		{
			imgh += imgheight.get(i);
			if (imgh > ind)
			{
				imgindex = i;
				beginimg = imgheight.get(i) - (imgh - ind);
				break;
			}
		}
		maxh=txtheight+beginimg;
		drawh=(rows-1)*fheight;
		if(imgindex==-1){
			maxh=sheight;
			drawh=fheight+sheight;
		}
		if(imgindex!=-1)
		{
			// When fewer than a page of rows remain in this segment, its tail and the head of the
			// next one are stacked to fill the page.
			if(imgheight.get(imgindex)-beginimg<txtheight)
			{//截图时小于一页的情况
				drawh = (imgheight.get(imgindex)-beginimg);
				canvas.drawBitmap(gamebg[imgindex],
						new Rect(0, (int) beginimg, width, (int) (Math.ceil(imgheight.get(imgindex)))),
						new RectF(0, fheight, width,(int)(drawh+fheight)), p);
				maxh=txtheight-drawh;
				canvas.drawBitmap(gamebg[imgindex+1],
						new Rect(0, 0, width, (int) (Math.ceil(maxh))),
						new RectF(0, (int)(drawh+fheight), width,(int)(txtheight+fheight)), p);
			}else{
				canvas.drawBitmap(gamebg[imgindex],
						new Rect(0, (int) beginimg, width, (int) (Math.ceil(maxh))),
						new RectF(0, fheight, width,drawh), p);
			}
		}else{
			imgindex=0;
			canvas.drawBitmap(gamebg[imgindex],
					new Rect(0, (int) beginimg, width, (int) (Math.ceil(maxh))),
					new RectF(0, fheight, width,drawh), p);
		}
		p.setTextAlign(Align.LEFT);
		
		p.setColor(Color.parseColor(fcolor[4]));
		// Percentage from the slider position, e.g. scrollx 150 over jdx 300 prints 50%.
		int per=(int)(scrollx*100/jdx);
		canvas.drawRect(new RectF(0,fheight*(rows-1)+2,width,height), p);
		
		p.setColor(Color.parseColor(fcolor[5]));
		canvas.drawRect(new RectF(0,fheight*(rows-1)+5,jdx,height-3),p);
		p.setColor(Color.parseColor(fcolor[0]));
		canvas.drawText(per+"%", jdx+fwidtha,fheight*rows,p);
		
		p.setColor(Color.parseColor(fcolor[6]));
		canvas.drawRect(new RectF(backx,fheight*(rows-1)+2,width,height),p);
		p.setColor(Color.parseColor(fcolor[7]));
		canvas.drawText("返回", backx + fwidth, fheight*rows, p);
		
		p.setColor(Color.parseColor(fcolor[6]));
		// Slider is one narrow character wide, drawn at scrollx across the bottom bar.
		canvas.drawRect(new RectF(scrollx, (rows-1)*fheight+2, scrollx + fwidtha, height), p);
		
		if(isclick)
		{
			p.setStyle(Style.STROKE);
			p.setColor(Color.parseColor(fcolor[7]));
			canvas.drawRect(new RectF(scrollx, (rows-1)*fheight+2, scrollx + fwidtha, height), p);
			p.setStyle(Style.FILL);
		}
		fed.drawView(canvas, p, fheight, txtheight);
	}
	
	float maxh=0;
	/**
	 * Window frame drawn at fx, fy with a rounded title bar and close icon. Its text area runs
	 * from below the title bar to the window bottom.
	 */
	protected void drawdialogtxt(Canvas canvas)
	{
		if (canvas == null)throw new RuntimeException("Canvas不能为空");
		if (gamebg == null)throw new RuntimeException("文本未被初始化");
		//填充白色
		fpd.drawView(canvas, p, fheight, txtheight);
		//边框
		p.setColor(Color.parseColor(fcolor[4]));
		p.setStyle(Style.STROKE);
		canvas.drawRoundRect(new RectF(fx-1, fy-1, fx+width+1,fy+height+1), 5, 5, p);
		
		p.setStyle(Style.FILL);
		//标题栏
		canvas.drawRoundRect(new RectF(fx, fy, fx+width, fy+fheight), 3, 3, p);
		
		p.setColor(Color.parseColor("#ffffff"));
		//画标题
		canvas.drawText(title, fx+3, fy+exactval, p);
		// The close icon sits in the title bar's right-most square, which is the region clickObj
		// tests for TR_BTN.
		canvas.drawBitmap(backbtn, fx+width-fheight, fy, p);
		
		float beginimg=0;
		imgh = 0;
		imgindex = -1;
		for (int i = 0; i < imgheight.size(); i++)
		{
			imgh += imgheight.get(i);
			if (imgh > ind)
			{
				imgindex = i;
				beginimg = imgheight.get(i) - (imgh - ind);
				break;
			}
		}
		maxh=txtheight+beginimg;
		drawh=height;
		if(imgindex==-1){
			maxh=sheight;
			drawh=fheight+sheight;
		}
		if(imgindex!=-1)
		{
			if(imgheight.get(imgindex)-beginimg<txtheight)
			{//截图时小于一页的情况
				drawh = (imgheight.get(imgindex)-beginimg);
				canvas.drawBitmap(gamebg[imgindex],
						new Rect(0, (int) beginimg, width, (int) (Math.ceil(imgheight.get(imgindex)))),
						new RectF(fx, fy+fheight, fx+width,(int)(fy+drawh+fheight)), p);
				maxh=txtheight-drawh;
				canvas.drawBitmap(gamebg[imgindex+1],
						new Rect(0, 0, width, (int) (Math.ceil(maxh))),
						new RectF(fx, (int)(fy+drawh+fheight), fx+width,fy+height), p);
			}else{
				canvas.drawBitmap(gamebg[imgindex],
						new Rect(0, (int) beginimg, width, (int) (Math.ceil(maxh))),
						new RectF(fx, fy+fheight, fx+width,fy+drawh), p);
			}
		}else{
			imgindex=0;
			canvas.drawBitmap(gamebg[imgindex],
					new Rect(0, (int) beginimg, width, (int) (Math.ceil(maxh))),
					new RectF(fx, fy+fheight, fx+width,fy+drawh), p);
		}		
		
		// maxh and drawh are reused as scratch values for the 3 px indicator at the right edge.
		if(isclick)
		{
			p.setColor(Color.parseColor("#C64903"));
			p.setAlpha(120);
			maxh=fx+width;
			drawh=fy+fheight+scrollx;
			canvas.drawRect(maxh-3, drawh, fx+width, drawh+scr_w, p);
			p.setAlpha(255);
		}
		fed.drawView(canvas, p, fheight, txtheight);
	}
	
	/**
	 * Loading screen: dims the window and prints a waiting message.
	 */
	protected void drawInit(Canvas canvas)
	{
		fpd.drawView(canvas, p, fheight, txtheight);
		p.setColor(Color.parseColor("#000000"));
		p.setAlpha(180);
		canvas.drawRect(fx, fy, fx+width, fy+height, p);
		p.setColor(Color.parseColor("#FFFFFF"));
		canvas.drawText("正在加载文本，请稍候...", fx+5, fy+height/2, p);
		p.setAlpha(255);
		fed.drawView(canvas, p, fheight, txtheight);
	}
	
	/**
	 * Turns a finished swipe into motion. A mostly vertical one starts an animated scroll of the
	 * same length, and a mostly horizontal one turns a page. Nothing moves when the text fits on
	 * one page.
	 */
	private int getAction(float ax1,float ay1,float ax2,float ay2)
	{
		int i=-1;
		if (sheight <= txtheight)
		{
			ind = 0;
		} else
		{
			// Full-screen gestures count only if they began above the bottom bar; dialog gestures
			// always count.
			if (ay1 < (rows-1)*fheight+2&&readMode==READ_MODE_NORMAL||readMode==READ_MODE_DIALOG)
			{//点击处在操作区
				float movex=ax2-ax1;
				float movey=ay2-ay1;
				if (Math.abs(movey) >= Math.abs(movex))
				{
					if (movey < 0)
					{//下移
						// Finger moving up advances the text (ind grows).
						new Thread(new MoveTxt(Math.abs(movey),TR_DOWN)).start();
						i=TR_DOWN;
					}else
					{//上移
						new Thread(new MoveTxt(movey,TR_UP)).start();
						i=TR_UP;
					}
				}else
				{
					// Swiping left turns to the next page, swiping right to the previous one.
					if (movex < 0)
					{//右移
						showpage(TR_RIGHT);
						i=TR_RIGHT;
					}else
					{//左移
						showpage(TR_LEFT);
						i=TR_LEFT;
					}
				}
			}
		}
		return i;
	}
	
	//线程移动文本
	class MoveTxt implements Runnable
	{
		float len=0;
		int forward=0;
		/**
		 * len is the distance still to scroll and forward is TR_UP or TR_DOWN.
		 */
		public MoveTxt(float len,int forward)
		{
			this.len=len;
			this.forward=forward;
		}
		@Override
		public void run() {
			if(readMode==READ_MODE_DIALOG)
				isclick=true;
			float mlen;
			// Moves at most one line every 70 ms; e.g. 100 px with fheight 36 takes steps of 36,
			// 36 and 28. It stops early at either end of the text.
			while(len>0)
			{
				if(len<=fheight)
				{
					mlen=len;
					len=0;
					isclick=false;
				}
				else
				{
					mlen=fheight;
					len-=fheight;
				}
				if(forward==TR_UP)
				{
					ind-=mlen; 
					if(ind<=0)
					{
						ind = 0;len=0;
						isclick=false;
					}
				}else
				{
					ind+=mlen;
					if (sheight - txtheight < ind)
					{
						ind = sheight - txtheight + 1;len=0;
						isclick=false;
					}
				}
				if(readMode==READ_MODE_DIALOG)
				{
					scrollx = ((ind+txtheight)/sheight)*txtheight-scr_w;
				}else
				{
					scrollx = (((ind + txtheight) / sheight) * jdx);
				}
				fcv.postInvalidate();
				try {
					Thread.sleep(70);
				} catch (InterruptedException e) {e.printStackTrace();}
			}
		}
	}
	
	//移动滚动条
	protected void moveScroll(float movex)
	{
		// Slider drag: scrollx is clamped to the track. The matching ind is the fraction of
		// sheight less a page, e.g. scrollx 150 of 300 with sheight 2000 and txtheight 500 gives
		// ind 501.
		scrollx += movex;
		if (scrollx >= jdx)
			scrollx = jdx;
		if (scrollx < 0)
			scrollx = 0;
		float inpro = (scrollx / jdx);
		float citind = (sheight * inpro);
		if (citind <= txtheight){ind = 0;}
		else{ind = citind - txtheight + 1;}
	}
	
	/**列表左右翻页*/
	protected void showpage(int type)
	{
		// Turns one page of txtheight, clamped to the text. TR_UP and TR_DOWN only resync scrollx,
		// and other values throw.
		switch(type)
		{
		case TR_LEFT:
			ind -= txtheight;
			if (ind < 0) ind = 0;
			fcv.postInvalidate();
			break;
		case TR_RIGHT:
			ind +=txtheight;
			if (sheight - txtheight < ind)
				ind = sheight - txtheight+1;
			fcv.postInvalidate();
			break;
		case TR_UP:
			break;
		case TR_DOWN:
			break;
		default:
			throw new RuntimeException("指令错误，参数范围0-3");
		}
		if(readMode==READ_MODE_DIALOG)
		{
			scrollx = ((ind+txtheight)/sheight)*txtheight-scr_w;
		}else
		{
			scrollx = (((ind + txtheight) / sheight) * jdx);
		}
	}
	
	//线程处理文本
	class SuperShowTxt implements Runnable
	{
		@Override
		public void run() {
			// Runs layout off the UI thread, then switches the view from loading to text and
			// requests a redraw.
			dealTxt();
			fcv.map=0;
			fcv.postInvalidate();
		}
	}

	/**
	 * Parameters are touch coordinates and shadow the window origin fields, which are read through
	 * this.
	 */
	protected int clickObj(float fx, float fy)
	{
		int i=TR_SCROLL;
		if(readMode==READ_MODE_NORMAL){
			// Full-screen: touches in the bottom bar hit either the back button or the slider.
			// Other bottom-bar touches fall through to the link test.
			if (fy >= (rows-1)*fheight+2)
			{//处在点击区
				if (fx >= backx)
				{//点击返回键
					isclick=false;
					return TR_BTN;
				} else
				{//点击可移动区
					if ((fx >= scrollx) && (fx <= scrollx + fwidtha))
					{//点击滚动按钮
						isclick=true;
						return i;
					}
				}
			}
		}else
		{
			if(fx>(this.fx+width-fheight)&&fx<(this.fx+width)&&fy>(this.fy)&&fy<(this.fy+fheight))
			{
				return TR_BTN;
			}
		}
		//点击处理
		// Link points hold baselines in text coordinates. Adding the window origin, subtracting
		// ind and adding fheight-exactval turns them into screen line tops below the title bar.
		float skipy=fheight-exactval;
		for(int j=0;j<flyurl.size();j++)
		{
			fu=flyurl.get(j);
			for(int k=0;k<fu.lpoint.size();k++)
			{
				fp=fu.lpoint.get(k);
				if(fx>=this.fx+fp.px&&fx<=this.fx+fp.pex&&fy>=this.fy+fp.py-ind+skipy&&fy<=this.fy+fp.pey-ind+skipy)
				{
					connUrl(fu.url);
					isclick=false;
					return TR_NULL;
				}
			}
		}
		isclick=false;
		return TR_NULL;
	}
	
	private float dealPicture(String pic,Canvas canvas,float len)
	{
		// Image spec is name#width#height#align; each field after the name is optional.
		String lspic[]=pic.split("#");
		//0图片名1宽2高3对齐
		if(lspic!=null&&!"".equals(lspic))
		{
			Bitmap lsmap;
			// A leading "?" asks the FlyCat_ReadDeal handler for the image; other names load from
			// assets.
			if(lspic[0].startsWith("?"))
			{
				lsmap=fcr.dealImage(lspic[0].substring(1));
			}else{
				lsmap=getImgForAssets(lspic[0]);
			}
			// An image that cannot be had is left out.
			if(lsmap==null)return len;
			float swidth=lsmap.getWidth();
			float sheight=lsmap.getHeight();
			if(lspic.length>=2)
			{
				if("fh".equals(lspic[1]))
				{
					swidth=fheight;
				}else
				if("au".equals(lspic[1]))
				{
					
				}else{
					// "fh" means one line high, "au" keeps the aspect ratio, and any other value
					// is a fraction of the window, e.g. "0.5" with width 480 gives 240.
					swidth=width*Float.parseFloat(lspic[1]);
				}
			}
			if(lspic.length>=3)
			{
				if("fh".equals(lspic[2]))
				{
					sheight=fheight;
				}else
				if("au".equals(lspic[2]))
				{
					
				}else{
					sheight=height*Float.parseFloat(lspic[2]);
				}
			}
			// Aspect scaling runs after both sizes are set. A 200x100 image with "au#0.1" and
			// height 800 becomes 160x80.
			if(lspic.length>=2&&"au".equals(lspic[1])){
				swidth=swidth*(sheight/lsmap.getHeight());
			}
			if(lspic.length>=3&&"au".equals(lspic[2])){
				sheight=sheight*(swidth/lsmap.getWidth());
			}
			lsmap=resizeImage(lsmap, (int)swidth, (int)sheight);
			if(lspic.length==4){
				// Right-aligned images take their own line: the row height is the larger of image
				// and line height, and x restarts at 0. Any align value other than r or c draws
				// nothing.
				if("r".equals(lspic[3])){
					canvas.drawBitmap(lsmap,width-swidth,this.sheight-exactval, p);
					if(sheight<fheight)
					{
						imgh+=fheight;
						sumheight+=fheight;
						this.sheight+=fheight;
					}else
					{
						imgh+=sheight;
						sumheight+=sheight;
						this.sheight+=sheight;
					}
					if(imgh>=imgheight.get(imgindex))
					{
						imgindex++;
						gamebg[imgindex] = Bitmap.createBitmap(width, (int)(Math.ceil(imgheight.get(imgindex))), Bitmap.Config.ARGB_8888);
						c = new Canvas(gamebg[imgindex]);
						imgh=0;
						this.sheight=exactval;
					}
					len=0;
				}else if("c".equals(lspic[3])){
					canvas.drawBitmap(lsmap,(width/2)-(swidth/2),this.sheight-exactval, p);
					if(sheight>fheight)
					{
						imgh+=(sheight-fheight);
						sumheight+=(sheight-fheight);
						this.sheight+=(sheight-fheight);
					}
					len=(width/2)+(swidth/2);
				}
			}else{
				// Inline images start at the current x and line top and wrap the line once they
				// reach the right edge.
				canvas.drawBitmap(lsmap,len,this.sheight-exactval, p);
				len+=swidth;
				if(len>=width)
				{
					len=0;
					if(sheight<fheight)
					{
						imgh+=fheight;
						sumheight+=fheight;
						this.sheight+=fheight;
					}else
					{
						imgh+=sheight;
						sumheight+=sheight;
						this.sheight+=sheight;
					}
					if(imgh>=imgheight.get(imgindex))
					{
						imgindex++;
						gamebg[imgindex] = Bitmap.createBitmap(width, (int)(Math.ceil(imgheight.get(imgindex))), Bitmap.Config.ARGB_8888);
						c = new Canvas(gamebg[imgindex]);
						imgh=0;
						this.sheight=exactval;
					}
				}else
				{
					if(sheight>fheight)
					{
						imgh+=(sheight-fheight);
						sumheight+=(sheight-fheight);
						this.sheight+=(sheight-fheight);
					}
				}
			}
		}else
		{
			len=0;
		}
		return len;
	}

	/**
	 * Size arithmetic of dealPicture without drawing or resizing; segment closing uses txtheight,
	 * as in predeal.
	 */
	private float predealPicture(String pic,float len)
	{
		String lspic[]=pic.split("#");
		//0图片名1宽2高3对齐
		if(lspic!=null&&!"".equals(lspic))
		{
			Bitmap lsmap;
			if(lspic[0].startsWith("?"))
			{
				lsmap=fcr.dealImage(lspic[0].substring(1));
			}else{
				lsmap=getImgForAssets(lspic[0]);
			}
			// An image that cannot be had is left out.
			if(lsmap==null)return len;
			float swidth=lsmap.getWidth();
			float sheight=lsmap.getHeight();
			if(lspic.length>=2)
			{
				if("fh".equals(lspic[1]))
				{
					swidth=fheight;
				}else
				if("au".equals(lspic[1]))
				{
					
				}else{
					swidth=width*Float.parseFloat(lspic[1]);
				}
			}
			if(lspic.length>=3)
			{
				if("fh".equals(lspic[2]))
				{
					sheight=fheight;
				}else
				if("au".equals(lspic[2]))
				{
					
				}else{
					sheight=height*Float.parseFloat(lspic[2]);
				}
			}
			if(lspic.length>=2&&"au".equals(lspic[1])){
				swidth=swidth*(sheight/lsmap.getHeight());
			}
			if(lspic.length>=3&&"au".equals(lspic[2])){
				sheight=sheight*(swidth/lsmap.getWidth());
			}
			// The same alignment cases and height increments as dealPicture, so both passes close
			// segments in step.
			if(lspic.length==4){
				if("r".equals(lspic[3])){
					if(sheight<fheight)
					{
						imgh+=fheight;
						this.sheight+=fheight;
					}else
					{
						imgh+=sheight;
						this.sheight+=sheight;
					}
					if(imgh>=txtheight)
					{
						imgheight.add(imgh);
						imgh=0;
					}
					len=0;
				}else if("c".equals(lspic[3])){
					if(sheight>fheight)
					{
						imgh+=(sheight-fheight);
						this.sheight+=(sheight-fheight);
					}
					len=(width+swidth)/2;
				}
			}else{
				len+=swidth;
				if(len>=width)
				{
					len=0;
					if(sheight<fheight)
					{
						imgh+=fheight;
						this.sheight+=fheight;
					}else
					{
						imgh+=sheight;
						this.sheight+=sheight;
					}
					if(imgh>=txtheight)
					{
						imgheight.add(imgh);
						imgh=0;
					}
				}else
				{
					if(sheight>fheight)
					{
						imgh+=(sheight-fheight);
						this.sheight+=(sheight-fheight);
					}
				}
			}
		}else
		{
			len=0;
		}
		return len;
	}
	
	//强制清除内存
	public void destoryInfo()
	{
		// Afterwards the draw methods throw until layout runs again, and layout then uses whatever
		// sb holds.
		gamebg=null;
		flyurl  = new ArrayList<FlyCat_Url>();
		fu=null;
		fp=null;
		System.gc();
	}
	
	/**对包含Bitmap方法的进行缩放处理（不定长宽）**/
	protected Bitmap resizeImage(Bitmap bitmap,int w,int h) 
	{  
		return resizeImage(bitmap, (float) w, (float) h);
	}
	
	/**对包含Bitmap方法的进行缩放处理（不定长宽）**/
	protected Bitmap resizeImage(Bitmap bitmap,float w,float h) 
	{  
	    // Scales by separate x and y factors with filtering, so the aspect ratio is whatever w and
	    // h give.
	    int width = bitmap.getWidth();  
	    int height = bitmap.getHeight();  
	    float scaleWidth = (w / width);  
	    float scaleHeight = (h / height);  
	    Matrix matrix = new Matrix();  
	    matrix.postScale(scaleWidth, scaleHeight);      
	    return Bitmap.createBitmap(bitmap, 0, 0,width, height,matrix,true);  
	}
	
	/**从assets路径加载Bitmap**/
	protected Bitmap getImgForAssets(String fpath)
	{
		// Returns null if the asset cannot be opened or decoded.
		Bitmap bm=null;
		AssetManager assetManager=context.getResources().getAssets();
		try {
			InputStream is=assetManager.open(fpath);
			bm=BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			return bm;
		}
		return bm;
	}
	
	/**与外部连接显示内容**/
	protected void connUrl(String url)
	{
		// Hands the link to whatever activity handles viewing that URI.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}
	
	/**自适应调整字体大小*/
	protected int adjustFontSize(int width,int height)
	{
		// Steps up through sizes while both dimensions clear each threshold; e.g. 480x800 stops at
		// 24 and 720x1280 reaches 30.
		int size=10;
		if(width>240&&(height>240||height>=width)){
			size=14;
		}else{return size;}
		if(width>320&&(height>320||height>=width)){
			size=24;
		}else{return size;}
		if(width>480&&(height>480||height>=width)){
			size=26;
		}else{return size;}
		if(width>540&&(height>540||height>=width)){
			size=30;
		}else{return size;}
		return size;
	}
	
}
