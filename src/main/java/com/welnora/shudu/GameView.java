/*
 * Draws and edits a 9×9 sudoku board with an on-screen keyboard, and runs a solver on it. initNums
 * must run before the first draw, because it sets each cell's screen bounds and renders the grid
 * into a cached bitmap that onDraw paints under the digits. A tap picks a cell through getSel. On
 * release, dealKeyDown applies the touched key: it sets the selected cell, moves the selection, or
 * starts the menu, clear, solve or orientation actions. Solving checks the board with matchNum,
 * copies the digits into the static Sdpj.num and runs the solver on a background thread while
 * loadstatus blocks input. It then copies Sdpj.arrnum back with FLAG_DESTROY.
 */
package com.welnora.shudu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.welnora.common.CommonObject;
import com.welnora.keysystem.Xym_Key;
import com.welnora.keysystem.Xym_KeyValue;

import java.util.ArrayList;
import java.util.List;

public class GameView extends View 
{
	public final static int MODEL_LANDSCAPE = 10000; //横屏模式
	public final static int MODEL_PORTRAIT = 10001; //竖屏模式
	private Paint paint;      //画笔
	public CommonObject cobj; //通用对象
	/**
	 * The first index is the column (x position) and the second the row (y position), as initNums
	 * lays them out; selIndex is 9*first+second.
	 */
	public NumObj[][] nums = new NumObj[9][9]; //九行九列的数字格
	public MainActivity ma;      //自己的程序对象
	private Sdpj solver; //自己的解题程序
	private Bitmap backgroundBitmap; //背景图片
	public Bitmap ico = null;//程序图标
	public int fw = 0;
	public boolean loadstatus = false; //程序运行状态
	public String ldes = "";
	private Xym_Key xkey;
	private int padding;
	float sx,sy,ex,ey,movelength = 0;
	/**
	 * Encodes nums[selIndex/9][selIndex%9] and starts at 0, the top-left cell.
	 */
	int selIndex = 0;//记录当前选择的对象
	/**
	 * selRow is set from selIndex/9, the first nums index, which initNums maps to the x axis;
	 * selCol is the second index.
	 */
	int selRow = 0,selCol = 0; //记录当前选择的行与列
	private int fontOffsetX;        //数字字体在每个矩形X方向的偏移量
	private int fontOffsetY;        //数字字体在每个矩形Y方向的偏移量
	private float topHeight;        //顶部信息栏的高度
	private int boardX;        //数独板块的左上角X坐标
	private int boardY;        //数独板块的左上角Y坐标
	public int screen_model = MODEL_PORTRAIT;
	NumObj cell = null;
	public GameView(Context context){
		super(context);
		ma = (MainActivity)context;
		cobj = CommonObject.getInstance();
		paint = cobj.paint;
		// With a font height of 36, padding is 12 and the top bar 60 pixels tall, which leaves
		// room for the icon and title.
		padding = cobj.fheight/3;
		topHeight = (cobj.fheight * 5)/3;
		for(int i = 0 ; i < nums.length ; i++){
			for(int j = 0 ; j < nums[i].length ; j++){
				// Cells start empty with FLAG_OLD, and their bounds stay zero until initNums runs.
				nums[i][j] =  new NumObj();
				nums[i][j].num = 0;
				nums[i][j].flag = NumObj.FLAG_OLD;
			}
		}
		// The width of one digit, rounded up, used to center digits horizontally in their cells.
		fw = (int) Math.ceil(paint.measureText("9"));
		solver = new Sdpj(this);
	}
	/**
	 * 初始化参数信息
	 */
	public void initNums(int model){
		screen_model = model;
		int cellWidth;
		// In landscape mode the cell size comes from the height left below the top bar, and the
		// board is centered across the width. E.g. height 720, top bar 60, width 1280: cell
		// (720-60)/9 = 73, board 657, boardX (1280-657)/2 = 311.
		if (model == MODEL_LANDSCAPE) {
			// 计算每个矩形的宽度(需要考虑顶部高度)
			cellWidth = (cobj.screenHeight - (int) topHeight) / 9;
			// 数独板居中：X轴偏移保证水平居中，Y轴直接按顶部高度开始
			boardX = (cobj.screenWidth - cellWidth * 9) / 2;
			boardY = (int) topHeight;
		} else { // MODEL_PORTRAIT
			// 竖屏模式不需要考虑顶部高度
			cellWidth = cobj.screenWidth / 9;
			// 竖屏左对齐，X=0
			boardX = 0;
			// In portrait mode the board fills the width, e.g. width 720 gives cells of 80. It
			// starts below the top bar.
			boardY = (int) topHeight;          // 竖屏同样保留顶部栏区域
		}
		// For example, a cell of 80 and a digit width of 20 give a 30-pixel offset.
		fontOffsetX = (cellWidth - fw) / 2;
		fontOffsetY = (cellWidth - cobj.fheight) / 2;
		// The bitmap covers only the board, so drawing into it uses coordinates from 0, while the
		// cell bounds below add boardX and boardY.
		backgroundBitmap = Bitmap.createBitmap(9 * cellWidth, 9 * cellWidth, Bitmap.Config.ARGB_8888);
		Canvas bgCanvas = new Canvas(backgroundBitmap);
		paint.setColor(Color.parseColor("#FFFFFF"));
		bgCanvas.drawRect(0, 0, 9 * cellWidth, 9 * cellWidth, paint);
		for(int i = 0 ; i < 9 ; i++){
			for(int j = 0 ; j < 9 ; j++){
				// i steps along x and j along y, so nums[i][j] is column i, row j on screen.
				nums[i][j].x = i * cellWidth + boardX;
				nums[i][j].ex = (i + 1) * cellWidth + boardX;
				nums[i][j].y = j * cellWidth + boardY;
				nums[i][j].ey = (j + 1) * cellWidth + boardY;
			}
		}
		paint.setColor(Color.parseColor("#BEBEBE"));
		paint.setStyle(Paint.Style.STROKE);
		// Nine column strips and nine row strips outlined in gray give the thin cell lines.
		for(int i = 0 ; i < 9 ; i++){
			bgCanvas.drawRect(i * cellWidth, 0, (i + 1) * cellWidth, 9 * cellWidth, paint);
		}
		for(int i = 0 ; i < 9 ; i++){
			bgCanvas.drawRect(0, i * cellWidth, 9 * cellWidth, (i + 1) * cellWidth, paint);
		}
		paint.setColor(Color.parseColor("#0080FF"));
		// The blue outline, plus the middle column band and middle row band, traces the borders of
		// the nine 3×3 boxes.
		bgCanvas.drawRect(0, 0, 9 * cellWidth, 9 * cellWidth, paint);
		bgCanvas.drawRect(3 * cellWidth, 0, 6 * cellWidth, 9 * cellWidth, paint);
		bgCanvas.drawRect(0, 3 * cellWidth, 9 * cellWidth, 6 * cellWidth, paint);
		// The paint is shared through CommonObject, so its style is put back to FILL before later
		// code fills rects with it.
		paint.setStyle(Paint.Style.FILL);
		// The icon is scaled to a square as tall as the top bar.
		ico = ma.resizeImage(ma.getImgForAssets("btn/ico.png"), topHeight, topHeight);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Layer order matters: tinted backdrop, top-bar divider, grid bitmap, digits, selection
		// shade, keyboard and title, and last the loading overlay, so that it covers everything.
		paint.setColor(Color.parseColor("#0072E3"));
		paint.setAlpha(140);
		canvas.drawRect(0, 0, cobj.screenWidth, cobj.screenHeight, paint);

		paint.setColor(Color.parseColor("#FFFFFF"));
		canvas.drawRect(0, topHeight - 1, cobj.screenWidth, topHeight, paint);

		paint.setAlpha(180);
		// 直接绘制预渲染的静态背景，而不是重复画81个矩形
		canvas.drawBitmap(backgroundBitmap, boardX, boardY, paint);
		paint.setAlpha(255);
		for(int i = 0 ; i < nums.length ; i++){
			for(int j = 0 ; j < nums[i].length ; j++){
				// Zero means empty and draws nothing; the flag picks the color: black for
				// FLAG_OLD, blue for FLAG_MATCH, red for FLAG_DESTROY.
				if(nums[i][j].num > 0){
					cell = nums[i][j];
					if(cell.flag == NumObj.FLAG_OLD){
						paint.setColor(Color.parseColor("#000000"));
					}else if(cell.flag == NumObj.FLAG_MATCH){
						paint.setColor(Color.parseColor("#2828FF")); //蓝色
					}else if(cell.flag == NumObj.FLAG_DESTROY){
						paint.setColor(Color.parseColor("#FF0000")); //红色
					}
					//无法计算时实际的字体高度，所以采用exactval微调下
					canvas.drawText(cell.num + "", cell.x + fontOffsetX, cell.y  + cobj.exactval + fontOffsetY, paint);
				}
			}
		}
		//描述被选择的数字
		if(selIndex != -1)
		{
			// For example, selIndex 23 selects nums[2][5].
			cell = nums[selIndex/9][selIndex%9];
			paint.setColor(Color.parseColor("#000000"));
			paint.setAlpha(40);
			canvas.drawRect(cell.x, cell.y, cell.ex, cell.ey, paint);
			paint.setAlpha(255);
		}
		//绘键盘
		paint.setColor(Color.parseColor("#FFFFFF"));
		cobj.xkeyc.drawKeys(canvas,paint);
		// The switch key gives the X position where cobj.kdes is drawn.
		xkey = cobj.xkeyc.getKeyForValue(Xym_KeyValue.Key_CHANGESCREEN);
		canvas.drawBitmap(ico, 0, 0, paint);
		//topHeight 为图标及程序名称的距离宽度
		canvas.drawText("数独解题神器", topHeight + padding, padding + cobj.exactval, paint);
		paint.setColor(Color.parseColor("#000000"));

		canvas.drawText(cobj.kdes, xkey.getX() + padding, padding + cobj.exactval, paint);
		cobj.drawDownKey(canvas,paint);
		if(loadstatus){
			drawLoadView(canvas);
		}
	}
	private void drawLoadView(Canvas canvas){
		paint.setColor(Color.parseColor("#FFFFFF"));
		paint.setAlpha(100);
		canvas.drawRect(0, 0, cobj.screenWidth, cobj.screenHeight, paint);
		paint.setAlpha(255);
		paint.setColor(Color.parseColor("#FF0000"));
		canvas.drawText(ldes, (cobj.screenWidth - paint.measureText(ldes))/2,cobj.screenHeight/2, paint);
	}
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// While the solver runs, every event is ignored but still consumed.
		if(loadstatus == false){
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				sx = event.getX();
				sy = event.getY();
				movelength = 0;
				// keyDown reports -1 when no keyboard key is under the finger; only then is a
				// board cell selected.
				int id = cobj.keyDown(sx, sy);
				if(id==-1){
					getSel(sx,sy);
				}
				postInvalidate();
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				ex = event.getX();
				ey = event.getY();
				// A release counts as a key press only if the total travel stayed within one font
				// height.
				if(movelength <= cobj.fheight){
					dealKeyDown(ex,ey);
				}
				cobj.clearKeyAction();
				postInvalidate();
			}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				ex = event.getX();
				ey = event.getY();
				// Travel is summed as Manhattan distance between successive points, so moves of
				// (3,4) then (5,0) add 12; sx and sy then advance so each step counts once.
				movelength += (Math.abs(ex-sx)+Math.abs(ey-sy));
				if(movelength > cobj.fheight)
				{
					// Once the gesture counts as a drag, the key highlight is dropped.
					cobj.clearKeyAction();
					postInvalidate();
				}
				sx = ex;
				sy = ey;
			}
		}
		// Returning true for ACTION_DOWN is what makes Android deliver the MOVE and UP events that
		// follow.
		return true;
	}
	/**
	 * 获得被选择的对象，点击是进行的操作
	 * @param x
	 * @param y
	 * @return 返回编号
	 */
	public int getSel(float x,float y)
	{
		for(int i = 0 ; i < 9 ; i++){
			for(int j = 0 ; j < 9 ; j++){
				cell = nums[i][j];
				// Bounds are inclusive on both sides, so a touch on a shared edge goes to the cell
				// found first in loop order.
				if(x>=cell.x&&x<=cell.ex&&y>=cell.y&&y <=cell.ey)
				{
					// Assigns and returns the index; on a miss, selIndex keeps its previous value.
					return selIndex = 9*i+j;
				}
			}
		}
		return -1;
	}
	private boolean dealKeyDown(float x,float y){
		// -1 means the release point is over no key.
		int val = cobj.xkeyc.getKeyValue(x, y);
		if(val == -1){
			return false;
		}
		selRow = selIndex/9;
		selCol = selIndex%9;
		// A digit overwrites the cell as FLAG_OLD, and the selection advances by one in the first
		// index, stopping at 8 instead of wrapping.
		if(val >= 1 && val <= 9){
			nums[selRow][selCol].num = val;
			nums[selRow][selCol].flag = NumObj.FLAG_OLD;
			selRow++;
			if(selRow > 8){
				selRow = 8;
			}
			selIndex = selRow*9+selCol;
		}else{
			switch (val) {
			// Arrow keys wrap around, so stepping below 0 goes to 8 and past 8 goes to 0.
			case Xym_KeyValue.Key_LEFT:
				selRow--;
				if(selRow < 0){
					selRow = 8;
				}
				selIndex = selRow*9+selCol;
				break;
			case Xym_KeyValue.Key_RIGHT:
				selRow++;
				if(selRow > 8){
					selRow = 0;
				}
				selIndex = selRow*9+selCol;
				break;
			case Xym_KeyValue.Key_UP:
				selCol--;
				if(selCol < 0){
					selCol = 8;
				}
				selIndex = selRow*9+selCol;
				break;
			case Xym_KeyValue.Key_DOWN:
				selCol++;
				if(selCol > 8){
					selCol = 0;
				}
				selIndex = selRow*9+selCol;
				break;
			case Xym_KeyValue.Key_MENU:
				ma.menu.showDialog(this);
				break;
			case Xym_KeyValue.Key_MINWINDOW://折叠到悬浮窗
				// The board is saved before the floating window is shown and the activity
				// finishes.
				ma.writeNumRMS(ma);
				ma.showMinWindow();
				ma.finish();
				break;
			case Xym_KeyValue.Key_CLOSE:
				ma.msgbtn.showDialog(this);
				break;
			case Xym_KeyValue.Key_DEL:
				// The flag is left as it was; an emptied cell is not drawn whatever its flag.
				nums[selRow][selCol].num = 0;
				break;
			case Xym_KeyValue.Key_CLEAR:
				clearNum();
				break;
			case Xym_KeyValue.Key_ACCOUNT:
				startRun();//重要
				break;
			case Xym_KeyValue.Key_CHANGESCREEN:
				// Switches orientation and recomputes the layout for the new mode before the views
				// are rebuilt.
				if(screen_model == MODEL_LANDSCAPE){
					ma.setPortrait();
					this.initNums(GameView.MODEL_PORTRAIT);
					ma.initViews();
				}else{
					ma.setLandscape();
					this.initNums(GameView.MODEL_LANDSCAPE);
					ma.initViews();
				}
				break;
			}
		}
		return true;
	}
	/**
	 * 清除没用的数字一般都是红色或者蓝色
	 */
	private void clearNum(){
		// This clears one layer at a time: FLAG_DESTROY cells if any exist, otherwise FLAG_MATCH
		// cells, otherwise every entered digit. Cleared cells become 0 with FLAG_OLD.
		int clearFlag = NumObj.FLAG_OLD;
		// The scan stops at the first FLAG_DESTROY; FLAG_MATCH is only recorded, because a
		// FLAG_DESTROY found later still outranks it.
		for(int i = 0 ; i < 9 ; i++){
			for(int j = 0 ; j < 9 ; j++){
				if(nums[i][j].flag == NumObj.FLAG_DESTROY){
					clearFlag = NumObj.FLAG_DESTROY;
					break;
				}
				if(nums[i][j].flag == NumObj.FLAG_MATCH){
					clearFlag = NumObj.FLAG_MATCH;
				}
			}
			if(clearFlag == NumObj.FLAG_DESTROY){
				break;
			}
		}
		for(int i = 0 ; i < 9 ; i++){
			for(int j = 0 ; j < 9 ; j++){
				// When clearFlag stays FLAG_OLD, this also touches empty cells, which are already
				// 0.
				if(nums[i][j].flag == clearFlag){
					nums[i][j].num = 0;
					nums[i][j].flag = NumObj.FLAG_OLD;
				}
			}
		}
	}
	/**
	 * 启动模拟解题线程
	 */
	public void startRun(){
		// Validation runs on the calling thread and shows its own error dialog on failure, so
		// nothing starts for a board with duplicates.
		if(matchNum()){
			new Thread(new Runnable() {
				@Override 
				public void run() {
					numObjToArray();
					// Setting loadstatus makes onTouchEvent ignore input and onDraw show the
					// loading overlay until the solver returns.
					loadstatus = true;
					ldes = "启动破解程序中...";
					postInvalidate();
					solver.sMain();
					// Results come back from the static Sdpj.arrnum and are marked FLAG_DESTROY.
					arrnumToNumObj(NumObj.FLAG_DESTROY);
					// This runs on the worker thread, so showMessage hands the dialog to the
					// handler rather than showing it here.
					showMessage(new String[]{"程序解题完成，解题各阶段的数字分别以不同的颜色标出"});
					loadstatus = false;
					postInvalidate();
				}
			}).start();
		}
	}
	/**
	 * 自己程序中的消息对话框通用方法
	 * @param str 输出语句
	 */
	public void showMessage(String[] str){
		// The content is set first; the empty message only signals the handler to show the dialog.
		ma.msg.setContent(str);
		Message msg = Message.obtain();
		handler.sendMessage(msg);
	}
	/**
	 * Created along with the view, on the thread that constructs it, so handleMessage runs there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ma.msg.showDialog(GameView.this);
			super.handleMessage(msg);
		}
	};
	/**
	 * 匹配输入的数字是否符合要求
	 * @return 符合返回True,否则返回False
	 */
	public boolean matchNum(){
		//先对列数字进行匹配检测
		for(int i = 0 ; i < 9 ; i++){
			// Collects the nonzero digits of one first-index line, which the message calls a
			// column.
			List<Integer> lnum0 = new ArrayList<Integer>();
			for(int j = 0 ; j < 9 ; j++){
				if(nums[i][j].num != 0){
					lnum0.add(nums[i][j].num);
				}
			}
			if(!lnum0.isEmpty()){
				if(hasManyData(lnum0)){
					ma.msg.setContent(new String[]{"第[c:#FF0000]"+(i+1)+"列[/c]存在重复数字，请检查"});
					ma.msg.showDialog(this);
					return false;
				}
			}
		}
		//再对行进行匹配检测
		for(int i = 0 ; i < 9 ; i++){
			List<Integer> lnum1 = new ArrayList<Integer>();
			for(int j = 0 ; j < 9 ; j++){
				// The swapped indices walk the second index, which the message calls a row.
				if(nums[j][i].num != 0){
					lnum1.add(nums[j][i].num);
				}
			}
			if(!lnum1.isEmpty()){
				if(hasManyData(lnum1)){
					ma.msg.setContent(new String[]{"第[c:#FF0000]"+(i+1)+"行[/c]存在重复数字，请检查"});
					ma.msg.showDialog(this);
					return false;
				}
			}
		}
		for(int i = 0 ; i < 3 ; i++){
			for(int j = 0 ; j < 3 ; j++){
				//以[i*3][j*3]为九个格子的左上角开始匹配
				if(matchNine(i*3,j*3,(i+1)*3,(j+1)*3) == false){
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * 匹配九宫格的数据是否符合要求
	 * @param sx
	 * @param sy
	 * @param ex
	 * @param ey
	 * @return
	 */
	private boolean matchNine(int sx,int sy,int ex,int ey){
		List<Integer> lnum= new ArrayList<Integer>();
		for(int i = sx ; i < ex ; i++){
			for(int j = sy ; j < ey ; j++){
				if(nums[i][j].num != 0){
					lnum.add(nums[i][j].num);
				}
			}
		}
		if(!lnum.isEmpty()){
			if(hasManyData(lnum)){
				// The message prints the sy range as rows and the sx range as columns: sx 3, ex 6,
				// sy 6, ey 9 reads rows 7-9, columns 4-6.
				ma.msg.setContent(new String[]{"区域【[c:#FF0000]"+(sy+1)+"-"+ey+"行,"+(sx+1)+"-"+ex+"列[/c]】存在重复数字，请检查"});
				ma.msg.showDialog(this);
				return false;
			}
		}
		return true;
	}
	/**
	 * 判断list中是否存在重复的号码
	 * @param list
	 * @return data
	 */
	private boolean hasManyData(List<Integer> list){
		// Each value is compared with those seen before it, at most nine per list. Digits 1–9 are
		// autoboxed from the Integer cache, so == matches equal values.
		List<Integer> result = new ArrayList<Integer>();
		for(int i = 0 ; i < list.size() ; i++){
			Integer dml = list.get(i);
			for(int j = 0 ; j < result.size() ; j++){
				if(dml == result.get(j)){
					return true;
				}
			}
			result.add(dml);
		}
		return false;
	}
	/**
	 * 将nums数组内的数字移动到解题使用的数组
	 */
	public void numObjToArray(){
		for(int i = 0 ; i < 9 ; i++){
			for(int j = 0 ; j < 9 ; j++){
				// Copies into the solver's static input grid in the same index order.
				Sdpj.num[i][j] = nums[i][j].num;
			}
		}
	}
	/**
	 * 将解题数组内的数字移动到nums中，没有正确的情况下不进行设置
	 * @param flag 不同的解题方法，用户不同的颜色标识
	 */
	public void arrayNumToNumObj(int flag){
		for(int i = 0 ; i < 9 ; i++){
			for(int j = 0 ; j < 9 ; j++){
				if(Sdpj.num[i][j]!= 0 && nums[i][j].num != Sdpj.num[i][j]){
					nums[i][j].num = Sdpj.num[i][j];
					nums[i][j].flag = flag;
				}
			}
		}
	}

	public void arrnumToNumObj(int flag){
		for(int i = 0 ; i < 9 ; i++){
			for(int j = 0 ; j < 9 ; j++){
				// Only nonzero solver values that differ are written, so digits the user entered
				// keep FLAG_OLD; a cell holding 5 with solver value 5 stays black.
				if(Sdpj.arrnum[i][j]!= 0 && nums[i][j].num != Sdpj.arrnum[i][j]){
					nums[i][j].num = Sdpj.arrnum[i][j];
					nums[i][j].flag = flag;
				}
			}
		}
	}
}
