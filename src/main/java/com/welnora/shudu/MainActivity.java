/*
 * Runs a full-screen Android activity that hosts a sudoku board drawn by GameView, together with a
 * movable on-screen key layout, a text reader for help and about pages, a menu and an exit
 * confirmation dialog. At creation the saved screen orientation is read from a private file.
 * setLandscape or setPortrait then records the screen size in the shared CommonObject, builds a
 * new key controller with default key positions, and saves the orientation and a text size. After
 * that, the 81 board cells are restored from a second file. Because CommonObject carries the
 * paint, screen size and key controller, the orientation setup must run before GameView and
 * initViews read them. The board is written back when the user confirms exit in the dialog.
 */
package com.welnora.shudu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.welnora.common.CommonObject;
import com.welnora.keysystem.Xym_Key;
import com.welnora.keysystem.Xym_KeyControl;
import com.welnora.keysystem.Xym_KeyMenu;
import com.welnora.keysystem.Xym_KeyValue;
import com.welnora.tools.MenuClickDeal;
import com.welnora.tools.list.MenuListDialog;
import com.welnora.tools.message.MessageButtonDialog;
import com.welnora.tools.message.MessageDialog;
import com.welnora.txtread.FlyCatRead;
import com.welnora.txtread.iface.FlyCat_PreDraw;
import com.welnora.txtread.iface.FlyCat_ReadDeal;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {
	public MenuListDialog menu;
	public MessageDialog msg;
	public MessageButtonDialog msgbtn;
	public FlyCatRead fc;
	/**
	 * Alias of cobj.xkeyc, reassigned by every setLandscape/setPortrait call so that initKey fills
	 * the controller that was just created.
	 */
	private Xym_KeyControl xkeyc;

	/**
	 * Set only when no saved orientation could be read, and cleared after the help text has popped
	 * up once on the first focus gain.
	 */
	private boolean isfirst = false;
	private CommonObject cobj;
	private GameView gv;
    /**
     * Marked-up text with bracketed colour, url and img tags, copied unchanged into fc.sb when the
     * about page is opened.
     */
    private String aboutAuthor = "青山客，我国当代著名的思想家，教育家，扯淡家。重51200g【50kg】,祖籍不详，生卒不详。传说其降世之时，有条金龙盘旋于屋顶。其七岁打猛虎，九岁斩蛟龙，勇不可当！\n[c:#7B7B7B]初从文，习四书五经，奇门遁甲，八卦周易，有小成，欲成仙道，却误入魔道，后从码，著有[c:#FF359A]文本编辑器，词典，俄罗斯方块炸弹版[/c][c:#7B7B7B]等作。\n此人极其谦虚，喜欢别人用“你好厉害”“你真是我的偶像”这类词来讽刺自己。\n心血来潮之时会写一两篇旷世奇文，抒即时之情。如 [c:#FF359A]愚公移山新说  走火入魔的程序猿[/c] 等[/c]\n个人网站:[url:http://qingshanke.example][c:#0072E3]青山技术网[/c][/url]\n怎样找到青山客这个千古难觅的奇才？[url:http://www.baidu.com/s?wd=%E9%9D%92%E5%B1%B1%E5%AE%A2&rsv_spt=1&issp=1&rsv_bp=0&ie=utf8&tn=baiduhome_pg&rsv_sug3=1][c:#0072E3]百度一下青山客[/c][/url]即可找到这个家伙。\nQQ: [c:#642100]10000001[/c]\nEmail: [c:#642100]author@mail.example[/c]";
    private String gamehelp = "[bc:#80FFFF]【数独游戏解题神器】[/bc]\n[c:#00EC00]声明：本软件完全免费，无任何添加剂。[/c]\n软件最小化时会生成悬浮窗，如果你无法看到悬浮窗，请查看手机是否禁止了软件的悬浮窗。当然，你得先保证你不是点了关闭按钮...\n[c:#ff0000]什么是悬浮窗？[/c]往下看你就知道了。\n\n[bc:#80FFFF]【请仔细阅读软件操作帮助，相信我，它能帮到你】[/bc]\n\n[c:#313131]>按键说明[/c]\n[c:#7B7B7B]软件支持触屏操作，你看到的所有东西都是可点击的，将你的小手指放到按键上，如果你发现你按错了地方，划一下就不会点它了。\n数字键1-9就不做特殊解释了，它们的作用就是在81宫格的灰色方块区域添加一个数字。\n方向键用于空格灰色方块在宫格中上下左右移动\n[img:btn/del.png#au#fh]  清除方块所在宫格的数字\n[img:btn/clear.png#au#fh]  清除屏幕上的数字，优先消除红色数字(暴力破解出的数字)，其次消除蓝色数字(软件计算出的固定数)，最后消除用户自己填上的数字\n[img:btn/start.png#au#fh]  启动解题程序，解题阶段，软件为不可操作状态\n[img:btn/main.png#au#fh] 调出软件菜单【按键设置，软件帮助，关于软件，返回软件】\n[img:btn/min.png#au#fh]  最小化软件，软件会生成一个悬浮窗在手机左上角，内容为软件81宫格里面的数字\n[img:btn/close.png#au#fh]  彻底退出软件，不会生成悬浮窗[/c]\n[c:#0000E3]切换屏幕[/c]  [c:#7B7B7B]软件横竖屏切换，因为软件可以显示在其他应用之上，为了适应您所要解题的数独游戏，您可以自由的切换软件的横竖屏状态[/c]\n[c:#313131]>除了标题栏的按键屏幕上的按键均可自由拖动[/c]\n\n[bc:#80FFFF]【虚拟按键系统介绍】[/bc]\n本功能用于用户自己搬运游戏中按键的位置以及设置按键的大小和游戏屏幕的大小。\n用手指点中想修改的按键或其他元素，该元素会被一个红框框住，表示它被选中\n[img:btn/des1.png#au#au#c]\n你可以滑动手指将它拖到合适的位置，你也可以双击该元素进行微调。\n[img:btn/des2.png#au#au#c]\n[c:#ff0000]设置完成后，长按屏幕选择保存并退出[/c]\n\n[c:#313131]>软件使用流程[/c]\n[c:#7B7B7B]首先，打开本软件，点击最小化按钮\n打开一个数独游戏，将游戏的数字一一对应填到软件中，点击启动按键[img:btn/start.png#au#fh]，等待程序解题完成\n程序解题完成后，点击最小化按钮，填入红色和蓝色数字[/c]\n[bc:#80FFFF]程序设计：青山客\n美术/音乐：青山客\n文档编写：青山客[/bc]\n[c:#00DB00]关于青山客的具体信息请查阅《关于作者》[/c]\n\n[bc:#80FFFF]【设计背景】[/bc]\n[c:#7B7B7B]不久前偶然翻出了以前做的数独解题器，突然有了把它做成安卓版的想法，花了几天时间，做出这个软件。[/c]\n\n[bc:#80FFFF]【数独玩法】[/bc]\n[c:#7B7B7B]数独是一种源自18世纪末的瑞士，后在美国发展、并在日本得以发扬光大的数学智力拼图游戏。拼图是九宫格（即3格宽×3格高）的正方形状，每一格又细分为一个九宫格。在每一个小九宫格中，分别填上1至9的数字，让整个大九宫格每一列、每一行的数字都不重复。 数独的玩法逻辑简单，数字排列方式千变万化。不少教育者认为数独是锻炼脑筋的好方法。\n\n游戏规则： \n1、在9×9的大正方形中，每一行和每一列都必须填入1至9的数字，不能重复也不能少； \n2、在每个由粗线隔开的小九宫格中，也必须填入1至9的数字，同样不能重复也不能少。[/c]";
	/**
	 * Scratch bitmap reused throughout initKey; the down, left and up arrows are each made by
	 * rotating its previous value, so the order of those steps matters.
	 */
	Bitmap btn = null;
	public MyWindow mwindow = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 描述或声明-去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		
		// The shared paint must be in CommonObject before setLandscape/setPortrait, because they
		// call initFontInfo on it and initKey measures text with it.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(255);
		cobj = CommonObject.getInstance();
		cobj.paint = paint;
		// Returns MODEL_LANDSCAPE or MODEL_PORTRAIT as last saved by setLandscape or setPortrait, and
		// -1 when the file is missing or shorter than one int. Any other stored value falls through
		// to the portrait branch.
		int savedModel = readScreenRMS(MainActivity.this);
		if (savedModel == GameView.MODEL_LANDSCAPE) {
			setLandscape();
			// GameView is built only after the orientation setup, so cobj already holds the screen
			// size for that orientation.
			gv = new GameView(MainActivity.this);
			gv.initNums(GameView.MODEL_LANDSCAPE);
		} else if (savedModel == -1) {
			// 首次启动，没有保存过屏幕方向
			isfirst = true;
			setPortrait();
			gv = new GameView(MainActivity.this);
			gv.initNums(GameView.MODEL_PORTRAIT);
		} else {
			setPortrait();
			gv = new GameView(MainActivity.this);
			gv.initNums(GameView.MODEL_PORTRAIT);
		}
		// Must follow initNums so that the saved cells overwrite freshly created ones; gv.nums has
		// to exist by this point.
		readNumRMS(MainActivity.this);
		// Needs gv, because the reader width and popup offsets depend on gv.screen_model.
		initViews();
		gv.postInvalidate();
		setContentView(gv);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Waits for window focus rather than showing in onCreate, so gv is already on screen when
		// it is passed to showPopText.
		if (hasFocus && isfirst) {
			fc.title = "软件帮助-青山客";
			fc.sb = new StringBuffer(gamehelp);
			if (gv.screen_model == GameView.MODEL_PORTRAIT) {
				fc.showPopText(gv, 0, -cobj.screenHeight);
			} else {
				// In landscape the reader is 3/4 of the screen wide, so an x offset of 1/8 centres
				// it: width 1920 gives a 1440 reader with 240 px on each side.
				fc.showPopText(gv, cobj.screenWidth / 8, -cobj.screenHeight);
			}
			isfirst = false;
		}
	}
	public void initViews() {
		msgbtn = new MessageButtonDialog(this, cobj.paint);
		msgbtn.setContent(new String[] {
				"您真的要[c:#FF0000]退出软件[/c]吗?本操作将关闭悬浮窗。(如果不需要退出软件可[c:#FF0000]点击最小化[/c]按钮!)",
				"真的", "假的" }, new MenuClickDeal() {

			@Override
			public void clickMenu(int index) {
				// Index 0 is the first button label; the board is saved before finish so the cells
				// survive the exit.
				if (index == 0) {
					msgbtn.closeDialog();
					writeNumRMS(MainActivity.this);
					MainActivity.this.finish();
				} else {
					msgbtn.closeDialog();
				}
			}

		});

		// These widths pair with the popup offsets: full width at offset 0 in portrait, 3/4 width
		// at offset screenWidth/8 in landscape.
		if (gv.screen_model == GameView.MODEL_PORTRAIT) {
			fc = new FlyCatRead(this, 0, 0, cobj.screenWidth, cobj.screenHeight);
		} else {
			fc = new FlyCatRead(this, 0, 0, cobj.screenWidth * 3 / 4,
					cobj.screenHeight);
		}
		fc.setFlyCat_ReadDeal(new FlyCat_ReadDeal() {

			@Override
			public Bitmap dealImage(String src) {
				return null;
			}

			@Override
			public void clickBack() {
				// Pressing back inside the reader drops the reader's content through destoryInfo.
				fc.destoryInfo();
			}

		});
		fc.setFlyCat_PreDraw(new FlyCat_PreDraw() {

			@Override
			public void drawView(Canvas canvas, Paint paint, int fh,
					float txtheight) {
				// Paints a nearly opaque white layer (alpha 245 of 255) across the whole screen as
				// the reader's background.
				paint.setColor(Color.parseColor("#FFFFFF"));
				paint.setAlpha(245);
				canvas.drawRect(0, 0, cobj.screenWidth, cobj.screenHeight,
						paint);
			}

		});

		msg = new MessageDialog(this, cobj.paint);

		menu = new MenuListDialog(this);
		// Menu indexes follow this array order; index 3, or any other value, only closes the menu.
		menu.setContent(new String[] { "按键设置", "软件帮助", "关于作者",
				"返回软件" }, new MenuClickDeal() {

			@Override
			public void clickMenu(int index) {
			 if (index == 0) {
					// 按键设置
					menu.closeDialog();
					cobj.xkeyc.showPopKeyView(gv, 0, -cobj.screenHeight);
				} else if (index == 1) {
					// 软件帮助
					menu.closeDialog();
					fc.title = "软件帮助-青山客";
					fc.sb = new StringBuffer(gamehelp);
					if (gv.screen_model == GameView.MODEL_PORTRAIT) {
						fc.showPopText(gv, 0, -cobj.screenHeight);
					} else {
						fc.showPopText(gv, cobj.screenWidth / 8,
								-cobj.screenHeight);
					}
				}else if (index == 2) {
					// 关于作者
					menu.closeDialog();
					fc.title = "关于作者-青山客";
					fc.sb = new StringBuffer(aboutAuthor);
					if (gv.screen_model == GameView.MODEL_PORTRAIT) {
						fc.showPopText(gv, 0, -cobj.screenHeight);
					} else {
						fc.showPopText(gv, cobj.screenWidth / 8,
								-cobj.screenHeight);
					}
			 }else {
					// 返回软件
					menu.closeDialog();
				}
			}

		});
		
	}
	// 创建菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	public void setLandscape() {
			// The request is made only when it differs from the current request, so repeated calls
			// leave an already matching orientation alone.
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 设置横屏显示
		}
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		cobj.screenWidth = dMetrics.widthPixels;
		cobj.screenHeight = dMetrics.heightPixels;
		cobj.initFontInfo(cobj.paint);
		// A new controller replaces the previous one in cobj on every call, discarding keys added
		// before.
		cobj.xkeyc = new Xym_KeyControl(MainActivity.this, cobj.screenWidth,
				cobj.screenHeight);
		// The landscape and portrait paths use different KEYPATH values, and each sets its value
		// before initKey runs.
		Xym_KeyValue.KEYPATH = "XYM_SHUDU_VKEY";
		xkeyc = cobj.xkeyc;
		
		// The switch-screen label names the orientation the user would switch to.
		cobj.kdes = "切换为竖屏";
		initKey();
		// 12sp converted to pixels and rounded up; a scaled density of 1.5 gives 18 px and 2.0
		// gives 24 px.
		int textSize = (int) Math.ceil(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, dMetrics));
		writeScreenRMS(MainActivity.this, GameView.MODEL_LANDSCAPE);
		writeWidthRMS(MainActivity.this, textSize);
		
	}
	public void setPortrait() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置竖屏显示
		}
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		cobj.screenWidth = dMetrics.widthPixels;
		cobj.screenHeight = dMetrics.heightPixels;
		cobj.initFontInfo(cobj.paint);
		cobj.xkeyc = new Xym_KeyControl(MainActivity.this, cobj.screenWidth,
				cobj.screenHeight);
		Xym_KeyValue.KEYPATH = "XYM_SHUDU_HKEY";
		xkeyc = cobj.xkeyc;
		
		cobj.kdes = "切换为横屏";
		initKey();
		int textSize = (int) Math.ceil(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, dMetrics));
	
		writeScreenRMS(MainActivity.this, GameView.MODEL_PORTRAIT);
		writeWidthRMS(MainActivity.this, textSize);
	}
	/**
	 * 生成悬浮窗
	 */
	public void showMinWindow(){
		startService(new Intent(getApplicationContext(),ShuDuService.class));
	}
	/**
	 * 关闭悬浮窗
	 */
	public void closeMinWindow(){
		stopService(new Intent(getApplicationContext(),ShuDuService.class));
	}
	// 初始化按键，手动设置
	private void initKey() {
		Matrix matrix = new Matrix();
		// A 90-degree rotation turns the right arrow into down, then left, then up when applied to
		// each previous result.
		matrix.postRotate(90);
		
		// With kwidth k and screen height H, the arrows form a cross in the bottom-left corner.
		// For k=100 and H=1000: up at (100,700), left (0,800), menu (100,800), right (200,800),
		// down (100,900).
		int kwidth = xkeyc.getDefaultWidth();
		xkeyc.setMenu(new String[] {"保存并返回软件", "返回设置" }, new Xym_KeyMenu() {

			@Override
			public void menuDeal(int id) {
				// Id 0 saves the layout, leaves the editor and redraws the board; id 1 has no
				// branch, so editing continues.
				if (id == 0) {
					xkeyc.saveRms();
					xkeyc.exit();
					gv.postInvalidate();
				}
			}
		});

		
		btn = resizeImage(getImgForAssets("btn/l.png"), kwidth,kwidth);
		Xym_Key keyright=new Xym_Key(kwidth * 2, cobj.screenHeight - kwidth * 2,
				kwidth,kwidth, btn, "方向键-右", Xym_KeyValue.Key_RIGHT);
		xkeyc.addKey(keyright);
		btn = Bitmap.createBitmap(btn, 0, 0, kwidth, kwidth,
				matrix,true);
		Xym_Key keydown=new Xym_Key(kwidth * 1, cobj.screenHeight - kwidth * 1,
				kwidth,kwidth, btn, "方向键-下", Xym_KeyValue.Key_DOWN);
		xkeyc.addKey(keydown);
		btn = Bitmap.createBitmap(btn, 0, 0, kwidth, kwidth,
				matrix,true);
		Xym_Key keyleft=new Xym_Key(0, cobj.screenHeight - kwidth * 2,
				kwidth,kwidth, btn, "方向键-左", Xym_KeyValue.Key_LEFT);
		xkeyc.addKey(keyleft);
		btn = Bitmap.createBitmap(btn, 0, 0, kwidth, kwidth,
				matrix,true);
		Xym_Key keyup=new Xym_Key(kwidth * 1, cobj.screenHeight -kwidth * 3,
				kwidth,kwidth, btn, "方向键-上", Xym_KeyValue.Key_UP);
		xkeyc.addKey(keyup);
		
		btn = resizeImage(getImgForAssets("btn/main.png"), kwidth,kwidth);
		Xym_Key keymenu=new Xym_Key(kwidth * 1, cobj.screenHeight -kwidth * 2,
				kwidth,kwidth, btn, "方向键-菜单", Xym_KeyValue.Key_MENU);
		xkeyc.addKey(keymenu);
		
		// A screen wider than tall places clear, delete and start in a row above the number pad (y
		// = H-4k). Otherwise they go in a column left of the pad (x = W-4k) on rows H-3k to H-k.
		if (cobj.screenWidth > cobj.screenHeight) {	
			btn = resizeImage(getImgForAssets("btn/clear.png"), kwidth,kwidth);
			Xym_Key keyclear=new Xym_Key(cobj.screenWidth - kwidth * 3, cobj.screenHeight - kwidth * 4,
					kwidth,kwidth, btn, "功能键-清屏", Xym_KeyValue.Key_CLEAR);
			xkeyc.addKey(keyclear);
			
			btn = resizeImage(getImgForAssets("btn/del.png"), kwidth,kwidth);
			Xym_Key keydel=new Xym_Key(cobj.screenWidth - kwidth * 2, cobj.screenHeight - kwidth * 4,
					kwidth,kwidth, btn, "功能键-删除", Xym_KeyValue.Key_DEL);
			xkeyc.addKey(keydel);
			
			btn = resizeImage(getImgForAssets("btn/start.png"), kwidth,kwidth);
			Xym_Key keymain=new Xym_Key(cobj.screenWidth - kwidth, cobj.screenHeight - kwidth * 4,
					kwidth,kwidth, btn, "功能键-计算", Xym_KeyValue.Key_ACCOUNT);
			xkeyc.addKey(keymain);
		}else{
			btn = resizeImage(getImgForAssets("btn/clear.png"), kwidth,kwidth);
			Xym_Key keyclear=new Xym_Key(cobj.screenWidth - kwidth * 4, cobj.screenHeight - kwidth * 3,
					kwidth,kwidth, btn, "功能键-清屏", Xym_KeyValue.Key_CLEAR);
			xkeyc.addKey(keyclear);
			
			btn = resizeImage(getImgForAssets("btn/del.png"), kwidth,kwidth);
			Xym_Key keydel=new Xym_Key(cobj.screenWidth - kwidth * 4, cobj.screenHeight - kwidth * 2,
					kwidth,kwidth, btn, "功能键-删除", Xym_KeyValue.Key_DEL);
			xkeyc.addKey(keydel);
			
			btn = resizeImage(getImgForAssets("btn/start.png"), kwidth,kwidth);
			Xym_Key keymain=new Xym_Key(cobj.screenWidth - kwidth * 4, cobj.screenHeight - kwidth * 1,
					kwidth,kwidth, btn, "功能键-计算", Xym_KeyValue.Key_ACCOUNT);
			xkeyc.addKey(keymain);
		}
		// Title-bar keys are 5/3 of the font height; with fheight 30 they are 50 px square, close
		// at x = W-50 and minimise at W-100.
		float btnedge = cobj.fheight * 5.0F / 3.0F;
		
		btn = resizeImage(getImgForAssets("btn/min.png"), btnedge,btnedge);
		Xym_Key keymin=new Xym_Key(cobj.screenWidth - btnedge * 2, 0,btnedge,btnedge, btn, "功能键-最小化", Xym_KeyValue.Key_MINWINDOW);
		keymin.setIsenable(false);
		xkeyc.addKey(keymin);
		btn = resizeImage(getImgForAssets("btn/close.png"), btnedge,btnedge);
		Xym_Key keyclose=new Xym_Key(cobj.screenWidth - btnedge, 0, 
				btnedge,btnedge, btn,"功能键-关闭", Xym_KeyValue.Key_CLOSE);
		keyclose.setIsenable(false);
		xkeyc.addKey(keyclose);
		
		// Width of the five-character switch label plus padding of 2/3 font height. The key has no
		// bitmap and sits directly left of the minimise key.
		float mlen = cobj.paint.measureText("切换为横屏")+cobj.fheight * 2 / 3;
		Xym_Key keychange=new Xym_Key(cobj.screenWidth - btnedge * 2 - mlen, 0,
				mlen,btnedge, null, "功能键-切换屏幕", Xym_KeyValue.Key_CHANGESCREEN);
		keychange.setIsenable(false);
		xkeyc.addKey(keychange);
		
		

		// The number pad is a 3x3 grid in the bottom-right corner. Digit d goes at row r=(d-1)/3
		// and column c=(d-1)%3, at x = W-(3-c)k, y = H-(3-r)k; for example 5 lands at (W-2k,
		// H-2k).
		btn = resizeImage(getImgForAssets("btn/1.png"), kwidth,kwidth);
		Xym_Key key1=new Xym_Key(cobj.screenWidth - kwidth * 3, cobj.screenHeight - kwidth * 3,
				kwidth, kwidth, btn, "数字键-1", Xym_KeyValue.Key_1);
		xkeyc.addKey(key1);
		btn = resizeImage(getImgForAssets("btn/2.png"), kwidth,kwidth);
		Xym_Key key2=new Xym_Key(cobj.screenWidth - kwidth * 2, cobj.screenHeight - kwidth * 3,
				kwidth, kwidth, btn, "数字键-2", Xym_KeyValue.Key_2);
		xkeyc.addKey(key2);
		btn = resizeImage(getImgForAssets("btn/3.png"), kwidth,kwidth);
		Xym_Key key3=new Xym_Key(cobj.screenWidth - kwidth, cobj.screenHeight - kwidth * 3,
				kwidth, kwidth, btn, "数字键-3", Xym_KeyValue.Key_3);
		xkeyc.addKey(key3);
		
		btn = resizeImage(getImgForAssets("btn/4.png"), kwidth,kwidth);
		Xym_Key key4=new Xym_Key(cobj.screenWidth - kwidth * 3, cobj.screenHeight - kwidth * 2,
				kwidth, kwidth, btn, "数字键-4", Xym_KeyValue.Key_4);
		xkeyc.addKey(key4);
		btn = resizeImage(getImgForAssets("btn/5.png"), kwidth,kwidth);
		Xym_Key key5=new Xym_Key(cobj.screenWidth - kwidth * 2, cobj.screenHeight - kwidth * 2,
				kwidth, kwidth, btn, "数字键-5", Xym_KeyValue.Key_5);
		xkeyc.addKey(key5);
		btn = resizeImage(getImgForAssets("btn/6.png"), kwidth,kwidth);
		Xym_Key key6=new Xym_Key(cobj.screenWidth - kwidth, cobj.screenHeight - kwidth * 2,
				kwidth, kwidth, btn, "数字键-6", Xym_KeyValue.Key_6);
		xkeyc.addKey(key6);
		
		btn = resizeImage(getImgForAssets("btn/7.png"), kwidth,kwidth);
		Xym_Key key7=new Xym_Key(cobj.screenWidth - kwidth * 3, cobj.screenHeight - kwidth * 1,
				kwidth, kwidth, btn, "数字键-7", Xym_KeyValue.Key_7);
		xkeyc.addKey(key7);
		btn = resizeImage(getImgForAssets("btn/8.png"), kwidth,kwidth);
		Xym_Key key8=new Xym_Key(cobj.screenWidth - kwidth * 2, cobj.screenHeight - kwidth * 1,
				kwidth, kwidth, btn, "数字键-8", Xym_KeyValue.Key_8);
		xkeyc.addKey(key8);
		btn = resizeImage(getImgForAssets("btn/9.png"), kwidth,kwidth);
		Xym_Key key9=new Xym_Key(cobj.screenWidth - kwidth, cobj.screenHeight - kwidth * 1,
				kwidth, kwidth, btn, "数字键-9", Xym_KeyValue.Key_9);
		xkeyc.addKey(key9);
		
		// Runs after every addKey call, so it operates on the complete key set.
		xkeyc.readRms();
	}

	public Bitmap resizeImage(Bitmap bitmap, int w, int h) {

		return resizeImage(bitmap, (float) w, (float) h);
	}

	/**
	 * Scales each axis on its own, so a 64x32 image resized to 96x96 uses factors 1.5 and 3.0. The
	 * bitmap must not be null.
	 */
	public Bitmap resizeImage(Bitmap bitmap, float w, float h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		float scaleWidth = w / width;
		float scaleHeight = h / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);
	}
	/**
	 * Returns null when the asset cannot be opened, and BitmapFactory also returns null for data
	 * it cannot decode.
	 */
	public Bitmap getImgForAssets(String path) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(path); // 拿到资源中的png图像
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
	// 浏览器
	public void connUrl(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	// 重写物理键，屏蔽返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so it never finishes the activity; leaving goes through the
		// confirmation dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * File name in the app's private storage holding one int, the last orientation mode.
	 */
	String screenPath = "ScreenLoction";
	public int readScreenRMS(Context mContext) {
		int type = 0;
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(mContext.openFileInput(screenPath));
			type = dis.readInt();

		} catch (FileNotFoundException e) {
			// A file shorter than one int raises EOFException, an IOException, and so also yields
			// -1.
			type = -1;
		} catch (IOException e) {
			type = -1;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return type;
	}
	
	
	/**
	 * MODE_PRIVATE replaces the earlier contents. Failures are swallowed, so a failed write can
	 * make the next start read -1 and show the help again.
	 */
	public void writeScreenRMS(Context mContext, int type) {
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(mContext.openFileOutput(screenPath,
					Context.MODE_PRIVATE));
			dos.writeInt(type);
			dos.flush();

		} catch (FileNotFoundException e) {
			// no file ,ignore
		} catch (IOException e) {
			// wrote failed;
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	String numPath = "NumLoction";
	
	/**
	 * Reads 81 (num, flag) int pairs row by row, in the same order writeNumRMS writes them (648
	 * bytes). If the file is short, cells read before EOF keep the loaded values and the rest keep
	 * their initNums values.
	 */
	public void readNumRMS(Context mContext) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(mContext.openFileInput(numPath));
			for (int i = 0; i < 9; ++i) {
				for (int j = 0; j < 9; ++j) {
					gv.nums[i][j].num = dis.readInt();
					gv.nums[i][j].flag = dis.readInt();
				}
			}

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Writes the board in row-major order, num before flag, which is the layout readNumRMS
	 * expects.
	 */
	public void writeNumRMS(Context mContext) {
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(mContext.openFileOutput(numPath,
					Context.MODE_PRIVATE));
			for (int i = 0; i < 9; ++i) {
				for (int j = 0; j < 9; ++j) {
					dos.writeInt(gv.nums[i][j].num);
					dos.writeInt(gv.nums[i][j].flag);
				}
			}
			dos.flush();

		} catch (FileNotFoundException e) {
			// no file ,ignore
		} catch (IOException e) {
			// wrote failed;
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void writeWidthRMS(Context mContext, int width) {
		DataOutputStream dos = null;
		try {
			// The text size is stored under "widthpath", where ShuDuService reads it. Each call
			// replaces the previous value.
			dos = new DataOutputStream(mContext.openFileOutput("widthpath",
					Context.MODE_PRIVATE));
			dos.writeInt(width);
			dos.flush();

		} catch (FileNotFoundException e) {
			// no file ,ignore
		} catch (IOException e) {
			// wrote failed;
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
