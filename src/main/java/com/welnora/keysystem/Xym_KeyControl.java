/*
 * Lets the user arrange on-screen keys by dragging and resize them numerically, draws them, and
 * saves their positions and sizes to a private file. Touches reach screenClick. In key mode it
 * either selects and drags a key (keyState 0) or, after a double tap, edits that key's x, y, width
 * or height through a centered panel of nine sysgroup controls (keyState 1). drawKey renders
 * whichever state is active. Each show method starts a TimeThread that polls the shared press
 * fields; on a long still press it posts to handler, which shows the menu dialog, and exit stops
 * the polling.
 */
package com.welnora.keysystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class Xym_KeyControl {
	/**
	 * Only MODE_KEY is acted on by screenClick; the constructor starts in it.
	 */
	public static final int MODE_GAME=1000;
	public static final int MODE_KEY=1001;

	private Context context;
	private int width;
	private int height;
	private int mode;//MODE_GAME:游戏模式 MODE_KEY:按键设置模式
	private int keyState;//按键设置模式中的运行状态 0:排列按键 1:调整按键
	/**
	 * Index into keygroup of the selected key, or -1; a system-key hit in selectKey also clears
	 * gameindex, and a game-key hit clears this one.
	 */
	private int keyindex;
	/**
	 * Index into gamegroup of the selected key, or -1.
	 */
	private int gameindex;

	/**
	 * The nine controls built by initSysBtn, whose add order fixes their indexes: 0 to 3 are the
	 * x, y, width and height fields (matching sysindex), and 4 to 8 are up, down, left, right and
	 * OK.
	 */
	private ArrayList<Xym_Key> sysgroup;
	public ArrayList<Xym_Key> keygroup;
	public ArrayList<Xym_Key> gamegroup;
	Paint paint=new Paint();
	/**
	 * Line height at the current text size; exactval is the top-to-baseline distance, added to a y
	 * so drawn text starts at that y.
	 */
	private float fheight;
	private float exactval;
	private float sx;//screen x location 
	private float sy;//screen y location
	private float ex;//end x location
	private float ey;//end y location
	private int sys_x;//系统按键的活动区域X坐标起点
	private int sys_y;//系统按键的活动区域Y坐标起点
	private int sys_width;//系统按键的活动区域宽度
	private int sys_height;//系统按键的活动区域高度
	/**
	 * Key being edited while keyState is 1; several loops also assign to it as they scan.
	 */
	private Xym_Key xkey;
	/**
	 * Scratch reference reused by the lookup, drawing and save/load loops.
	 */
	private Xym_Key xkeys;
	private int sysindex;//0:x 1:y 2:width 3:height
	public Xym_KeyDeal xkeydeal;
	protected Xym_KeyView xkeyview;
	/**
	 * True until the first touch down, and while true drawKey shows the hint text.
	 */
	protected boolean initStatus=true;
	private String[] menu={"保存并退出","返回"};
	AlertDialog.Builder mdialog=null;
	public Xym_KeyMenu xkeymenu;
	private PopupWindow popupWindow=null;
	private boolean popupShown=false;
	/**
	 * pressTime, pressStatus and timeRunning are written by the touch handler and exit and read by
	 * TimeThread on another thread.
	 */
	Date pressTime=new Date();
	boolean pressStatus=false;
	boolean timeRunning=true;

	/**
	 * 按键系统初始化
	 * @param context
	 * @param width
	 * @param height
	 */
	public Xym_KeyControl(Context context,int width,int height){
		// The text size is set before initSysBtn because the panel layout is measured from fheight
		// and txtWidth with this paint. The default xkeydeal does nothing, and the default menu
		// handler acts only on item 0, saving and then exiting.
		this.context=context;
		this.keygroup=new ArrayList<Xym_Key>();
		this.gamegroup=new ArrayList<Xym_Key>();
		this.sysgroup=new ArrayList<Xym_Key>();
		mode=MODE_KEY;
		keyState=0;
		keyindex=-1;
		gameindex=-1;
		this.width=width;
		this.height=height;
		paint.setAntiAlias(true);
		paint.setAlpha(255);
		int fontsize=adjustFontSize(width, height);
		paint.setTextSize(fontsize);//设置画笔文字尺寸
		Paint.FontMetrics fm = paint.getFontMetrics();
		fheight=fm.bottom-fm.top;
		exactval=Math.abs(fm.top);
		initSysBtn();
		xkeydeal=new Xym_KeyDeal(){//默认空数据
			public void pressOk(Xym_Key xkey, int id) {}
			public void exit() {}};
		xkeyview=new Xym_KeyView(context);
		xkeyview.setXkeycontrol(this);
		mdialog=new AlertDialog.Builder(context);
		mdialog.setTitle("按键系统菜单");
		xkeymenu=new Xym_KeyMenu(){
			public void menuDeal(int menuindex) {
				if(menuindex==0){//保存设置并退出
					saveRms();
					exit();
				}
			}
		};
		mdialog.setItems(menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {//动态菜单的操作逻辑
				xkeymenu.menuDeal(which);
			}
		});
	}
	/**
	 * 获取按键系统的默认宽度
	 * @return
	 */
	public int getDefaultWidth(){
		// Returns one eighth of the shorter side in integer division, using height when the sides
		// are equal: 800x480 gives 60, and so does 480x800.
		int x=width/8;
		int y=height/8;
		if(width<height){
			y=x;
		}
		return y;
	}
	/**
	 * 添加系统按键
	 * @param xkey
	 */
	public void addKey(Xym_Key xkey){
		// The order of adds fixes the order of the saved records, so it must be the same before
		// readRms as it was when saving.
		this.keygroup.add(xkey);//添加系统按键
	}
	/**
	 * 添加游戏按键
	 * @param xkey
	 */
	public void addGameKey(Xym_Key xkey){
		this.gamegroup.add(xkey);
	}
	/**
	 * 显示按键系统
	 */
	public void showKeyView(){
		// Sets initStatus so the hint shows again until the next touch, and sets timeRunning so
		// the new TimeThread keeps polling.
		initStatus=true;
		timeRunning=true;
		((Activity) context).setContentView(xkeyview);
		new Thread(new TimeThread()).start();
	}
	/**
	 * 在activity中显示
	 */
	public void showKeyView(Activity activity){
		initStatus=true;
		timeRunning=true;
		activity.setContentView(xkeyview);
		new Thread(new TimeThread()).start();
	}
	/**
	 * 返回按键系统的视图
	 */
	public Xym_KeyView getxKeyView(){
		return xkeyview;
	}
	/**
	 * 以弹出窗口显示按键系统
	 */
	public  void showPopKeyView(View v,int hx,int hy){
		initStatus=true;
		timeRunning=true;
		// The popup is built once at the full control size and reused on later calls.
		if(popupWindow==null){
			popupWindow=new PopupWindow(xkeyview, width, height);
			popupWindow.setFocusable(true);
		}
		xkeyview.postInvalidate();
		popupWindow.showAsDropDown(v,hx,hy);
		popupShown=true;
		new Thread(new TimeThread()).start();
	}

	/**
	 * 获取当前按键模式
	 * @return
	 */
	public int getMode() {
		return mode;
	}
	/**
	 * 设置按键运行模式
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * 提供外部获取当前按键信息
	 * @param xval
	 * @return null表明此按键不存在
	 */
	public Xym_Key getKeyForValue(int xval){
		// System keys are searched before game keys, so a value present in both returns the system
		// key.
		for(Xym_Key xkeys:keygroup){
			if(xval==xkeys.value) return xkeys;
		}
		for(Xym_Key xkeys:gamegroup){
			if(xval==xkeys.value) return xkeys;
		}
		return null;
	}
	/**
	 * 输入x,y坐标，返回对应的键值,没有返回-1
	 * @param x
	 * @param y
	 * @return
	 */
	public int getKeyValue(float x,float y){
		// Only system keys are hit-tested, in list order with inclusive edges; the first
		// containing key wins.
		for(int i=0;i<keygroup.size();i++){
			xkey=keygroup.get(i);
			if(x>=xkey.x && x<=xkey.x+xkey.width){
				if(y>=xkey.y && y<=xkey.y+xkey.height){
					return xkey.getValue();
				}
			}
		}
		return -1;
	}
	/**
	 * 用指定画笔绘制系统按键
	 * @param canvas
	 * @param atpaint
	 */
	public void drawKeys(Canvas canvas,Paint atpaint){
		// Alpha is lowered for drawing and set back to 255 at the end because the paint belongs to
		// the caller; bitmaps are drawn at their own pixel size.
		atpaint.setAlpha(200);
		for(Xym_Key xymkey:keygroup){
			if(xymkey.image!=null){
				canvas.drawBitmap(xymkey.image, xymkey.x, xymkey.y, atpaint);
				continue;
			}
			canvas.drawRect(xymkey.x, xymkey.y, xymkey.x+xymkey.width, xymkey.y+xymkey.height, atpaint);
		}
		atpaint.setAlpha(255);
	}
	/**
	 * 根据敲击的屏幕进行按键的状态匹配设置
	 */
	
	protected int screenClick(MotionEvent event){
		// Any other mode ignores the event, and -1 is returned in every case.
		if(mode==MODE_KEY){
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				initStatus=false;
				sx=event.getX();
				sy=event.getY();
				// Recording the press lets TimeThread turn a still press of more than 600 ms into
				// the menu.
				if(keyState==0){//排列按键
					pressStatus=true;
					pressTime=new Date();
					selectKey();
					if(keyindex!=-1){//选中系统按键
						// lasttime is updated after isDBClick, so the check compares this tap with
						// the previous one on the same key. A double tap makes that key the one
						// the panel edits.
						if(keygroup.get(keyindex).isDBClick()){//双击事件
							xkey=keygroup.get(keyindex);
							keyState=1;
						}
						keygroup.get(keyindex).lasttime=new Date();
					}else if(gameindex!=-1){//选中游戏按键
						if(gamegroup.get(gameindex).isDBClick()){//双击事件
							xkey=gamegroup.get(gameindex);
							keyState=1;
						}
						gamegroup.get(gameindex).lasttime=new Date();
					}
				}else if(keyState==1){//按键调整事件
					// Taps now hit the panel controls: up and down add or subtract 1 from the
					// property chosen by sysindex, left adds 10 and right subtracts 10.
					int xval=getSysKeyValue(sx,sy);
					switch(xval){
					case Xym_KeyValue.SYS_UP:
						setXkeyValue(1);
						break;
					case Xym_KeyValue.SYS_DOWN:
						setXkeyValue(-1);
						break;
					case Xym_KeyValue.SYS_LEFT:
						setXkeyValue(10);
						break;
					case Xym_KeyValue.SYS_RIGHT:
						setXkeyValue(-10);
						break;
					case Xym_KeyValue.SYS_OK:
						// OK returns to arranging. It deselects the key, rescales its bitmap when
						// the integer-truncated size differs, and reports the key to
						// xkeydeal.pressOk.
						keyState=0;
						if(keyindex!=-1){
							xkeys=keygroup.get(keyindex);
							xkeys.isselect=false;
							keyindex=-1;
							if(xkeys.image!=null){
								if(xkeys.image.getWidth()!=(int)xkeys.width ||
										xkeys.image.getHeight()!=(int)xkeys.height){
									xkeys.image=resizeImage(xkeys.image,xkeys.width,xkeys.height);
								}
							}
							xkeydeal.pressOk(xkeys, xkeys.value);
						}
						if(gameindex!=-1){
							xkeys=gamegroup.get(gameindex);
							xkeys.isselect=false;
							gameindex=-1;
							if(xkeys.image!=null){
								if(xkeys.image.getWidth()!=(int)xkeys.width ||
										xkeys.image.getHeight()!=(int)xkeys.height){
									xkeys.image=resizeImage(xkeys.image,xkeys.width,xkeys.height);
								}
							}
							xkeydeal.pressOk(xkeys, xkeys.value);
						}
						break;
					// Tapping a field only chooses which property the step buttons change.
					case Xym_KeyValue.SYS_X:
						sysindex=0;
						break;
					case Xym_KeyValue.SYS_Y:
						sysindex=1;
						break;
					case Xym_KeyValue.SYS_W:
						sysindex=2;
						break;
					case Xym_KeyValue.SYS_H:
						sysindex=3;
						break;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(keyState==0){//排列按键
					//画筆一直按住
					pressTime=new Date();
					//拖动一下画筆還沒釋放之前
					ex=event.getX();
					ey=event.getY();
					// Each move refreshes pressTime, so the long-press timer fires only once the
					// finger holds still. sx and sy are reset so every event adds just its own
					// delta: dragging from (100,200) to (110,195) moves the key by (10,-5).
					if(keyindex!=-1){//选中系统按键
						xkey=keygroup.get(keyindex);
						moveKey(xkey);
						sx=ex;
						sy=ey;
					}else if(gameindex!=-1){//选中游戏按键
						xkey=gamegroup.get(gameindex);
						moveKey(xkey);
						sx=ex;
						sy=ey;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Releasing ends the press, so TimeThread will not open the menu for it, and
				// clears the selection.
				if(keyState==0){//排列按键
					//按壓了整個画面后释放画筆
					pressStatus=false;
					//释放画筆后取消选中框
					if(keyindex!=-1){//选中系统按键
						keygroup.get(keyindex).isselect=false;
						keyindex=-1;
					}else if(gameindex!=-1){//选中游戏按键
						gamegroup.get(gameindex).isselect=false;
						gameindex=-1;
					}
				}
				break;
			}
		}
		return -1;
	}
	/**
	 * 设置当前坐标或宽高的值
	 * @param val
	 */
	private void setXkeyValue(int val){
		// x and y change freely. Width and height are raised to their minimum and, only when the
		// maximum is positive, lowered to it: width 35 with minwidth 30 and step -10 gives 25,
		// raised to 30.
		switch(sysindex){
		case 0://x
			xkey.x+=val;
			break;
		case 1://y
			xkey.y+=val;
			break;
		case 2://width
			xkey.width+=val;
			if(xkey.width<xkey.minwidth){
				xkey.width=xkey.minwidth;
			}
			if(xkey.maxwidth>0 && xkey.width>xkey.maxwidth){
				xkey.width=xkey.maxwidth;
			}
			break;
		case 3://height
			xkey.height+=val;
			if(xkey.height<xkey.minheight){
				xkey.height=xkey.minheight;
			}
			if(xkey.maxheight>0 && xkey.height>xkey.maxheight){
				xkey.height=xkey.maxheight;
			}
			break;
		}

	}
	/**
	 * 选中或取消按键处理选中事件
	 */
	private void selectKey(){
		// xval holds the best game-key hit found so far.
		int xval=-1;
		if(keyindex!=-1){
			keygroup.get(keyindex).isselect=false;
		}
		//先扫描系统按键
		for(int i=0;i<keygroup.size();i++){
			xkey=keygroup.get(i);
			// Disabled keys are skipped, and the first system key containing the touch ends the
			// search, so system keys take precedence over overlapping game keys.
			if(xkey.isenable && sx>=xkey.x && sx<=xkey.x+xkey.width){
				if(sy>=xkey.y && sy<=xkey.y+xkey.height){
					keyindex=i;
					xkey.isselect=true;
					gameindex=-1;
					return;
				}
			}
		}
		//再扫描游戏按键
		if(gameindex!=-1){
			gamegroup.get(gameindex).isselect=false;
		}
		for(int i=0;i<gamegroup.size();i++){
			xkey=gamegroup.get(i);
			if(xkey.isenable && sx>=xkey.x && sx<=xkey.x+xkey.width){
				if(sy>=xkey.y && sy<=xkey.y+xkey.height){
					// Among overlapping game keys the lower getPri wins, and ties keep the earlier
					// one: with index 0 at priority 2 and index 1 at priority 1 both under the
					// finger, index 1 is selected and index 0 deselected.
					if(xval!=-1){
						if(gamegroup.get(xval).getPri()>
								xkey.getPri()){
							gamegroup.get(xval).isselect=false;
							xval=i;
							gameindex=i;
							xkey.isselect=true;
						}
					}else{
						xval=i;
						gameindex=i;
						xkey.isselect=true;
					}
					keyindex=-1;
				}
			}
		}
	}
	/**
	 * 移动按键数据
	 * @param xym_key
	 */
	private void moveKey(Xym_Key xym_key){
		// Moves by the distance between the last and current touch points.
		xym_key.x+=ex-sx;
		xym_key.y+=ey-sy;
	}
	/**
	 * 获取系统按键的值
	 * @param x
	 * @param y
	 * @return
	 */
	private int getSysKeyValue(float x,float y){
		// Hit-tests the panel controls in sysgroup order with inclusive edges, returning -1 when
		// none is hit.
		for(int i=0;i<sysgroup.size();i++){
			xkeys=sysgroup.get(i);
			if(x>=xkeys.x && x<=xkeys.x+xkeys.width){
				if(y>=xkeys.y && y<=xkeys.y+xkeys.height){
					return xkeys.getValue();
				}
			}
		}
		return -1;
	}

	/**
	 * 绘制按键 
	 * @param canvas
	 */
	protected void drawKey(Canvas canvas){
		// In keyState 0 the hint is drawn only while initStatus holds; in keyState 1 the panel is
		// drawn over the keys.
		if(keyState==0){
			drawAllKey(canvas);
			if(initStatus){
				paint.setColor(Color.parseColor("#ff0000"));
				canvas.drawText("长按屏幕退出程序", 10, exactval+10, paint);
			}
		}else if(keyState==1){
			drawAllKey(canvas);
			drawSetKey(canvas);
		}
	}
	/**
	 * 绘制按键
	 * @param canvas
	 */
	private void drawAllKey(Canvas canvas){
		//先绘制背景
		paint.setStyle(Paint.Style.FILL);
		// A translucent fill covers the whole area, then outlines are drawn in stroke style. Game
		// keys come first so system keys paint over them, and disabled keys are not drawn.
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setAlpha(200);
		canvas.drawRect(0, 0, width, height, paint);
		paint.setAlpha(255);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#000000"));
		//绘制游戏按键
		for(Xym_Key xymkey:gamegroup){
			if(xymkey.isenable){
				draw_Key(canvas,xymkey);
			}
		}
		//绘制系统按键
		for(Xym_Key xymkey:keygroup){
			if(xymkey.isenable){
				draw_Key(canvas,xymkey);
			}
		}
	}
	/**
	 * 绘制单个按键
	 * @param canvas
	 * @param xymkey
	 */
	private void draw_Key(Canvas canvas,Xym_Key xymkey){
		// Bitmaps are drawn at their own size, which is why OK and readKeyRms rescale them to the
		// key's width and height.
		if(xymkey.image!=null){
			canvas.drawBitmap(xymkey.image, xymkey.x, xymkey.y, paint);
		}else{
			canvas.drawRect(xymkey.x, xymkey.y, xymkey.x+xymkey.width, xymkey.y+xymkey.height, paint);
		}

		// A selected key gets a colored outline and its description below it, then the color goes
		// back to black for the next key.
		if(xymkey.isselect){
			paint.setColor(Color.parseColor("#ff0000"));
			canvas.drawRect(xymkey.x, xymkey.y, xymkey.x+xymkey.width, xymkey.y+xymkey.height, paint);
			if(xymkey.des!=null && !"".equals(xymkey.des)){//绘制按键说明
				canvas.drawText(xymkey.des, xymkey.x,xymkey.y+xymkey.height+exactval, paint);
			}
			paint.setColor(Color.parseColor("#000000"));
		}
	}
	/**
	 * 绘制按键的设置
	 * @param canvas
	 */
	private void drawSetKey(Canvas canvas){
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#000000"));
		paint.setAlpha(100);
		// The second rectangle below the panel holds the two range lines, which is why its height
		// is two text lines plus 10.
		RectF rect=new RectF(sys_x,sys_y,sys_x+sys_width,sys_y+sys_height);
		canvas.drawRoundRect(rect, 5, 5, paint);
		rect=new RectF(sys_x,sys_y+sys_height+2,sys_x+sys_width,sys_y+sys_height+fheight*2+10);
		canvas.drawRoundRect(rect, 5, 5, paint);
		// The highlighted field is picked by sysindex directly, which works because sysgroup
		// indexes 0 to 3 are the four fields.
		xkeys=sysgroup.get(sysindex);
		paint.setColor(Color.parseColor("#0000C6"));
		paint.setAlpha(150);
		rect=new RectF(xkeys.x,xkeys.y,xkeys.x+xkeys.width,xkeys.y+xkeys.height);
		canvas.drawRoundRect(rect, 3, 3, paint);
		paint.setColor(Color.parseColor("#796400"));
		paint.setAlpha(200);

		canvas.drawText("横", sys_x+5, sys_y+5+exactval, paint);
		canvas.drawText("纵", sys_x+5, sys_y+10+fheight+exactval, paint);
		canvas.drawText("宽", sys_x+5, sys_y+15+fheight*2+exactval, paint);
		canvas.drawText("高", sys_x+5, sys_y+20+fheight*3+exactval, paint);
		// x and y are shown truncated to whole numbers, while width and height are shown as
		// stored.
		canvas.drawText(((int)xkey.x)+".0", sysgroup.get(0).x, sysgroup.get(0).y+exactval, paint);
		canvas.drawText(((int)xkey.y)+".0", sysgroup.get(1).x, sysgroup.get(1).y+exactval, paint);
		canvas.drawText(xkey.width+"", sysgroup.get(2).x, sysgroup.get(2).y+exactval, paint);
		canvas.drawText(xkey.height+"", sysgroup.get(3).x, sysgroup.get(3).y+exactval, paint);
		// A shown maximum of 0 means setXkeyValue applies no upper limit.
		canvas.drawText(xkey.minwidth+"<=宽<="+xkey.maxwidth, sys_x+5, sys_y+25+fheight*4+exactval, paint);
		canvas.drawText(xkey.minheight+"<=高<="+xkey.maxheight, sys_x+5, sys_y+25+fheight*5+exactval, paint);


		paint.setColor(Color.parseColor("#ffffff"));
		paint.setAlpha(100);
		// Indexes 4 to 8 are the step and OK buttons in initSysBtn's order, and their labels match
		// the steps screenClick applies.
		xkeys=sysgroup.get(4);
		rect=new RectF(xkeys.x,xkeys.y,xkeys.x+xkeys.width,xkeys.y+xkeys.height);
		canvas.drawRoundRect(rect, 3, 3, paint);
		canvas.drawText("+1", xkeys.x+2, xkeys.y+exactval, paint);

		xkeys=sysgroup.get(5);
		rect=new RectF(xkeys.x,xkeys.y,xkeys.x+xkeys.width,xkeys.y+xkeys.height);
		canvas.drawRoundRect(rect, 3, 3, paint);
		canvas.drawText("-1", xkeys.x+2, xkeys.y+exactval, paint);

		xkeys=sysgroup.get(6);
		rect=new RectF(xkeys.x,xkeys.y,xkeys.x+xkeys.width,xkeys.y+xkeys.height);
		canvas.drawRoundRect(rect, 3, 3, paint);
		canvas.drawText("+10", xkeys.x, xkeys.y+exactval, paint);

		xkeys=sysgroup.get(7);
		rect=new RectF(xkeys.x,xkeys.y,xkeys.x+xkeys.width,xkeys.y+xkeys.height);
		canvas.drawRoundRect(rect, 3, 3, paint);
		canvas.drawText("-10", xkeys.x, xkeys.y+exactval, paint);

		xkeys=sysgroup.get(8);
		rect=new RectF(xkeys.x,xkeys.y,xkeys.x+xkeys.width,xkeys.y+xkeys.height);
		canvas.drawRoundRect(rect, 3, 3, paint);
		canvas.drawText("OK", xkeys.x+2, xkeys.y+exactval, paint);
	}
	/**
	 * 保存按键设置信息
	 */
	public void saveRms(){
		// Writes to an app-private file named by Xym_KeyValue.KEYPATH.
		writeKeyRms(Xym_KeyValue.KEYPATH,context);
	}
	/**
	 * 读取保存的按键信息
	 */
	public void readRms(){
		// Call after all keys are added, since only keys present now are filled from the file.
		readKeyRms(Xym_KeyValue.KEYPATH,context);
	}
	/**
	 * 系统退出事件
	 */
	public void exit(){
		// Clearing timeRunning makes every running TimeThread leave its loop after its current 300
		// ms sleep.
		timeRunning=false;
		if(popupShown){
			popupWindow.dismiss();
			popupShown=false;
		}
		xkeydeal.exit();
	}
	/**
	 * 设置游戏菜单 (可在此控制按键的转换)
	 * @param amenu
	 */
	public void setMenu(String[] amenu){
		// The listener looks up xkeymenu only when clicked, so the current handler is kept; with
		// the default handler, item 0 still saves and exits.
		mdialog.setItems(amenu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				xkeymenu.menuDeal(which);
			}
		});
	}
	/**
	 * 设置游戏菜单及其处理接口
	 * @param amenu
	 * @param xm
	 */
	public void setMenu(String[] amenu,Xym_KeyMenu xm){
		// The new handler receives the index of the tapped item in amenu.
		xkeymenu=xm;
		mdialog.setItems(amenu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				xkeymenu.menuDeal(which);
			}
		});
	}


	/**
	 * 计算文字的宽度
	 * @param text
	 * @param atpaint
	 * @return
	 */
	public float txtWidth(String text,Paint atpaint){
		// An empty string returns 0 without measuring.
		if(!"".equals(text)){
			return atpaint.measureText(text);
		}else{
			return 0;
		}
	}
	/**
	 * 初始化系统默认按键
	 */
	private void initSysBtn(){
		// bx is the width of a label with a wide value plus padding. bh is one third of the four
		// field rows and is the side of each square button, so the buttons form a cross three
		// buttons high. With fheight 30, bh is 125/3, about 41.7.
		float bx=txtWidth("横999.999", paint)+10;
		float bh=fheight*4+5;
		bh=bh/3;//按纽的宽度
		sys_width=(int)(fheight*4+bx+30);//设置系统按键活动宽度
		sys_height=(int)(fheight*4+20);//设置系统按键活动高度

		// The panel is centered: with width 800 and sys_width 300, sys_x is 250.
		sys_x=(width-sys_width)/2;
		sys_y=(height-sys_height)/2;

		float bw=txtWidth("999.999", paint);
		float bw2=txtWidth("横", paint);
		// Field rows are fheight tall with 5 px gaps, matching the label rows in drawSetKey.
		Xym_Key xkey=new Xym_Key(sys_x+bw2+10, sys_y+5, bw, fheight, null, "", Xym_KeyValue.SYS_X);//x坐标设置
		sysgroup.add(xkey);
		xkey=new Xym_Key(sys_x+bw2+10, sys_y+10+fheight, bw, fheight, null, "", Xym_KeyValue.SYS_Y);//y坐标设置
		sysgroup.add(xkey);
		xkey=new Xym_Key(sys_x+bw2+10, sys_y+15+fheight*2, bw, fheight, null, "", Xym_KeyValue.SYS_W);//width坐标设置
		sysgroup.add(xkey);
		xkey=new Xym_Key(sys_x+bw2+10, sys_y+20+fheight*3, bw, fheight, null, "", Xym_KeyValue.SYS_H);//height坐标设置
		sysgroup.add(xkey);

		// Up and down sit in the middle column of the cross, left and right in the middle row, and
		// OK in the center.
		xkey=new Xym_Key(sys_x+bx+10+bh, sys_y+5, bh, bh, null, "", Xym_KeyValue.SYS_UP);
		sysgroup.add(xkey);
		xkey=new Xym_Key(sys_x+bx+10+bh, sys_y+15+bh*2, bh, bh, null, "", Xym_KeyValue.SYS_DOWN);
		sysgroup.add(xkey);
		xkey=new Xym_Key(sys_x+bx+5, sys_y+10+bh, bh, bh, null, "", Xym_KeyValue.SYS_LEFT);
		sysgroup.add(xkey);
		xkey=new Xym_Key(sys_x+bx+15+bh*2, sys_y+10+bh, bh, bh, null, "", Xym_KeyValue.SYS_RIGHT);
		sysgroup.add(xkey);
		xkey=new Xym_Key(sys_x+bx+10+bh, sys_y+10+bh, bh, bh, null, "", Xym_KeyValue.SYS_OK);
		sysgroup.add(xkey);

	}
	/**
	 * 自适应文字字号大小
	 * @param width
	 * @param height
	 * @return
	 */
	protected int adjustFontSize(int width,int height){
		// The size follows the shorter side, because the height>=width alternatives pass only when
		// height already exceeds the bound. Up to 240 gives 10, up to 320 gives 14, up to 480
		// gives 24, up to 540 gives 26, and larger gives 30; 800x480 gives 24 and 1080x1920 gives
		// 30.
		int fontsize=30;
		if(width>240 && (height>240||height>=width)){
			if(width>320 && (height>320||height>=width)){
				if(width>480 && (height>480||height>=width)){
					if(width<=540 || (height<=540 && height<width)){
						fontsize=26;
					}
				}else{
					fontsize=24;
				}
			}else{
				fontsize=14;
			}
		}else{
			fontsize=10;
		}
		return fontsize;
	}
	/**
	 * 将游戏按键写入保存
	 * @param path 写入路径
	 */
	protected void writeKeyRms(String path,Context context){
		// Each key is stored as four floats, system keys first and then game keys, with no count
		// or header. MODE_PRIVATE replaces any earlier file.
		int count=0;
		DataOutputStream dos=null;
		try {
			dos=new DataOutputStream(context.openFileOutput(path,Context.MODE_PRIVATE));
			count=keygroup.size();
			for(int i=0;i<count;i++){
				xkeys=keygroup.get(i);
				dos.writeFloat(xkeys.x);
				dos.writeFloat(xkeys.y);
				dos.writeFloat(xkeys.width);
				dos.writeFloat(xkeys.height);
			}
			count=gamegroup.size();
			for(int i=0;i<count;i++){
				xkeys=gamegroup.get(i);
				dos.writeFloat(xkeys.x);
				dos.writeFloat(xkeys.y);
				dos.writeFloat(xkeys.width);
				dos.writeFloat(xkeys.height);
			}
			dos.flush();
		} catch (FileNotFoundException e) {
			// Errors are only printed, so a write that stops early leaves a shorter file.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(dos!=null){
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 将游戏按键数据读取出来
	 * @param path
	 * @param context
	 */
	protected void readKeyRms(String path,Context context){
		int count=0;
		DataInputStream dis=null;
		try {
			// Values are read back by position into the keys present now, so the lists must match
			// the saved count and order.
			dis=new DataInputStream(context.openFileInput(path));
			count=keygroup.size();
			for(int i=0;i<count;i++){
				xkeys=keygroup.get(i);
				xkeys.x=dis.readFloat();
				xkeys.y=dis.readFloat();
				xkeys.width=dis.readFloat();
				xkeys.height=dis.readFloat();
				// The bitmap is rescaled from its current pixels to the loaded size.
				if(xkeys.image!=null){//重新调整图片大小
					xkeys.image=resizeImage(xkeys.image, xkeys.width, xkeys.height);
				}
			}
			count=gamegroup.size();
			for(int i=0;i<count;i++){
				xkeys=gamegroup.get(i);
				xkeys.x=dis.readFloat();
				xkeys.y=dis.readFloat();
				xkeys.width=dis.readFloat();
				xkeys.height=dis.readFloat();
				if(xkeys.image!=null){//重新调整图片大小
					xkeys.image=resizeImage(xkeys.image, xkeys.width, xkeys.height);
				}
			}
		} catch (FileNotFoundException e) {
			//文件不存在时保持默认设置
		} catch (IOException e) {
			//数据不完整时保持已读取的设置
		}finally{
			if(dis!=null){
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	class TimeThread implements Runnable{
		@Override
		public void run() {//长按超过600毫秒时取消选中并弹出菜单
			// The loop runs until exit() clears timeRunning. Each call to a show method starts another
			// thread.
			while(timeRunning){
				// With a 300 ms poll, the menu appears between about 600 and 900 ms after the last
				// press or move.
				if(keyState==0){
					if(pressStatus){//有可能有按键选中操作
						long time2=new Date().getTime()-pressTime.getTime();
						if(time2>600){
							pressStatus=false;
							//检查当前选中项并且取消
							if(keyindex!=-1){
								keygroup.get(keyindex).isselect=false;
								keyindex=-1;
							}else if(gameindex!=-1){
								gamegroup.get(gameindex).isselect=false;
								gameindex=-1;
							}
							// The dialog is shown through handler because this loop runs off the
							// UI thread.
							Message message = Message.obtain();
							handler.sendMessage(message);
						}
					}
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {}
			}
		}
	}

	/**
	 * Built without a Looper argument, so messages run on the thread that constructed this object,
	 * which must have a Looper.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message message) {mdialog.show();super.handleMessage(message);}
	};

	protected Bitmap resizeImage(Bitmap bitmap,int w, int h)  {
		// Casts the sizes and delegates to the float overload.
		return resizeImage(bitmap,(float)w,(float)h);
	}
	/**
	 * 重新调整图片大小
	 * @param nbitmap 原始图片资源
	 * @param w 要转的宽度
	 * @param h 要转的高度
	 * @return 转换后的图片资源
	 */
	protected Bitmap resizeImage(Bitmap nbitmap,float w, float h)  {
		int width = nbitmap.getWidth();
		int height = nbitmap.getHeight();
		// Scales each axis separately so the result fills w by h: a 50x50 bitmap resized to 80x40
		// scales by 1.6 and 0.8, with filtering on.
		float scaleWidth=w/width;
		float scaleHeight=h/height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(nbitmap, 0, 0,width, height, matrix, true);
	}
}
