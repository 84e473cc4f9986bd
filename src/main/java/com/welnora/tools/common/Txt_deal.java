/*
 * Renders text with inline markup into a bitmap, wrapping at a set width. txtToImage first calls
 * predeal, which walks a copy of the buffer to measure the widest line and the total height. It
 * then creates a bitmap of that size and walks the real buffer again, drawing characters and
 * images. Tags are [c:colour] and [/c] for text colour, [bc:colour] and [/bc] for a background
 * fill, and [img:path#w#h#align]. predealPicture and dealPicture apply the same sizing and advance
 * rules, so the measuring and drawing passes must stay in step.
 */
package com.welnora.tools.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.welnora.common.CommonObject;

public class Txt_deal {
	Paint p;
	private int width;
	private int fheight;
	private int height;
	/**
	 * dc[0] is the background colour, where empty means none, and dc[1] is the text colour;
	 * neither is reset between calls, so an unclosed tag also colours the next text.
	 */
	public String[] dc = {"","#ffffff"};
	public String[] fcolor = {"#ffffff","#ffffff","#ff0000","#000000","#6C6C6C","#ffffff","#F0F0F0","#FF0000"};
	/**
	 * sheight is the y of the current text baseline while drawing.
	 */
	private float sheight = 0;
	public int maxwidth = 0;
	CommonObject cobj = null;
	
	/**
	 * imgh and maxlen are the bitmap height and width measured by predeal.
	 */
	private float imgh = 0;
	private float maxlen;
	StringBuffer sb;
	
	public Txt_deal(int width,Paint p){
		cobj = CommonObject.getInstance();
		this.p = p;
		this.height = cobj.screenHeight;
		this.width = width;
		this.fheight = cobj.fheight;
	}
	
	public void setWidth(int width){
		this.width = width;
	}
	
	/**
	 * The buffer passed in is consumed: text and tags are deleted from it as they are drawn,
	 * leaving it empty.
	 */
	public Bitmap txtToImage(StringBuffer sb){
		this.sb = sb;
		maxlen = 0;
		predeal();
		Bitmap txtimg = Bitmap.createBitmap((int)Math.ceil(maxlen), (int)Math.ceil(imgh), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(txtimg);
		float len = 0;
		// The first baseline sits exactval below the top so the first line fits inside the bitmap.
		sheight = cobj.exactval;
		while(sb.length()>0){
			char ww = sb.charAt(0);
			boolean isdel=true;
			if(ww == '['){
				// A tag is recognised from at most the five chars after '['; anything unrecognised
				// is drawn as literal text, as is a tag with no closing bracket.
				if(sb.length()>3){
					String s1 = "";
					if(sb.length()< 6){
						s1 = sb.substring(1);
					}
					else{
						s1 = sb.substring(1, 6);
					}
					int i1;
					// Example: [c:#ff0000]ab[/c] gives s1 = #ff0000, taken from index 3 up to the
					// first ], so ab is drawn in red, then [/c] (4 chars) restores white.
					if(s1.startsWith("c:")){
						i1 = sb.indexOf("]");
						if(i1!=-1){
							s1 = sb.substring(3, i1);
							dc[1]=s1;
							sb.delete(0, i1+1);
						}
						else isdel = false;
					}
					else if(s1.startsWith("bc:")){
						i1 = sb.indexOf("]");
						if(i1!=-1){
							s1 = sb.substring(4, i1);
							dc[0]=s1;
							sb.delete(0, i1+1);
						}
						else isdel = false;
					}
					else if(s1.startsWith("img:")){
						i1 = sb.indexOf("]");
						if(i1!=-1){
							s1 = sb.substring(5, i1);
							len = dealPicture(s1,c,len,txtimg);
							sb.delete(0, i1+1);
						}
						else isdel = false;
					}
					else if(s1.startsWith("/c]")){
						sb.delete(0, 4);
						dc[1] = "#ffffff";
					}
					else if(s1.startsWith("/bc]")){
						sb.delete(0, 5);
						dc[0] = "";
					}
					else{
						isdel = false;
					}
				}
				else{
					isdel = false;
				}
			}
			else{
				isdel = false;
			}
			if(!isdel){
				if(ww == '\n'){
					sheight += fheight;
					len=0;
				}
				else{
					float f1 = txtWidth(ww+"");
					// Wrapping is per character, not per word: a character that would pass width
					// starts a new line.
					if(len +f1 > width){
						sheight +=fheight;
						len =0;
					}
					if(!"".equals(dc[0])){
						p.setColor(Color.parseColor(dc[0]));
						// The background box spans the full line height, from the line top
						// (baseline minus exactval) down by fheight.
						c.drawRect(new RectF(len,sheight-cobj.exactval,len+f1,sheight-cobj.exactval + fheight), p);
					}
					p.setColor(Color.parseColor(dc[1]));
					c.drawText(ww + "", len, sheight, p);
					len += f1;
				}
				// Recognised tags were already deleted above; plain characters and unrecognised
				// tags are removed here one char at a time.
				sb.deleteCharAt(0);
			}
		}
		return txtimg;
	}
	
	private float dealPicture(String s1, Canvas c,float len,Bitmap txtimg) {
		// Fields after the path are width, height and alignment, split on #. Width can be fh (font
		// height), au (keep the aspect ratio from the height) or a number (that fraction of the
		// wrap width). Height works the same way, except a number is a fraction of the screen
		// height.
		String[] str1 = s1.split("#");
		if(str1 != null && !"".equals(str1)){
			Bitmap lsmap = cobj.timgdeal.dealImage(str1[0]);
			// An image that cannot be had is left out.
			if(lsmap == null) return len;
			float bwidth = lsmap.getWidth(),bheight = lsmap.getHeight();
			if(str1.length>=2){
				if("fh".equals(str1[1])){
					bwidth = fheight;
				}
				else if(!"au".equals(str1[1])){
					bwidth = width * Float.parseFloat(str1[1]);
				}
			}
			if(str1.length>=3){
				if("fh".equals(str1[2])){
					bheight = fheight;
				}
				else if(!"au".equals(str1[2])){
					bheight = height * Float.parseFloat(str1[2]);
				}
			}
			// Width au is resolved before height au, so an image with both set to au keeps its
			// natural size. Example: wrap width 600 and spec #0.5#au on a 200x100 image give
			// bwidth 300 and bheight 100*300/200 = 150.
			if(str1.length>=2 && "au".equals(str1[1])){
				bwidth = bwidth * (bheight / lsmap.getHeight());
			}
			if(str1.length>=3 && "au".equals(str1[2])){
				bheight = bheight * (bwidth / lsmap.getWidth());
			}
			lsmap = resizeImage(lsmap,(int)bwidth,(int)bheight);
			if(str1.length==4){
				// A right-aligned image sits against the right edge and ends the line, advancing
				// by the taller of the image and the font height.
				if("r".equals(str1[3])){//右对齐
					c.drawBitmap(lsmap, width-bwidth, sheight-cobj.exactval, p);
					if(bheight < fheight){
						sheight += fheight;
					}
					else{
						sheight += bheight;
					}
					len = 0;
				}
				else if("c".equals(str1[3])){//居中
					c.drawBitmap(lsmap, (width/2-bwidth/2), sheight-cobj.exactval, p);
					if(bheight > fheight){
						sheight+=(bheight - fheight);
					}
					
					len = (width/2+bwidth/2);
				}
			}
			else{
				// An inline image is drawn from the line top at the pen position. If it reaches
				// the width, the line ends. Otherwise a taller image lowers the baseline so the
				// following text sits at its bottom.
				c.drawBitmap(lsmap, len, sheight-cobj.exactval, p);
				len += bwidth;
				if(len >= width){
					len = 0;
					if(bheight < fheight){
						sheight += fheight;
					}
					else{
						sheight += bheight;
					}
				}
				else if(bheight > fheight){
					sheight+=(bheight - fheight);
				}
			}
		}
		else{
			len = 0;
		}
		return len;
	}

	public void predeal(){
		// Mirrors txtToImage's parsing on a copy so sb is left intact; colour tags are only
		// skipped because they do not affect size.
		imgh = 0;
		StringBuffer pdsb = new StringBuffer(sb);
		float len = 0;
		while(pdsb.length()>0){
			char ww = pdsb.charAt(0);
			boolean isdel=true;
			if(ww == '['){
				if(pdsb.length()>3){
					String s1 = "";
					if(pdsb.length()< 6){
						s1 = pdsb.substring(1);
					}
					else{
						s1 = pdsb.substring(1, 6);
					}
					int i1;
					if(s1.startsWith("c:")){
						i1 = pdsb.indexOf("]");
						if(i1!=-1){
							pdsb.delete(0, i1+1);
						}
						else isdel = false;
					}
					else if(s1.startsWith("bc:")){
						i1 = pdsb.indexOf("]");
						if(i1!=-1){
							pdsb.delete(0, i1+1);
						}
						else isdel = false;
					}
					else if(s1.startsWith("img:")){
						i1 = pdsb.indexOf("]");
						if(i1!=-1){
							s1 = pdsb.substring(5, i1);
							len = predealPicture(s1,len);
							pdsb.delete(0, i1+1);
						}
						else isdel = false;
					}
					else if(s1.startsWith("/c]")){
						pdsb.delete(0, 4);
					}
					else if(s1.startsWith("/bc]")){
						pdsb.delete(0, 5);
					}
					else{
						isdel = false;
					}
				}
				else{
					isdel = false;
				}
			}
			else{
				isdel = false;
			}
			if(!isdel){
				if(ww == '\n'){
					// Each newline or wrap adds one line height and records the finished line's
					// width in maxlen.
					imgh += fheight;
					if(len > maxlen){
						maxlen = len;
					}
					len=0;
				}
				else{
					float f1 = txtWidth(ww+"");
					if(len +f1 > width){
						imgh +=fheight;
						if(len > maxlen){
							maxlen = len;
						}
						len =0;
					}
					len += f1;
				}
				pdsb.deleteCharAt(0);
			}
		}
		if(len > maxlen){
			maxlen = len;
		}
		// Counts the last line, which has no trailing newline.
		imgh += fheight;
	}

	/**
	 * Sizes images like dealPicture but without scaling or drawing; a right-aligned image, or one
	 * that fills a line, makes the bitmap the full wrap width.
	 */
	private float predealPicture(String s1,float len) {
		String[] str1 = s1.split("#");
		if(str1 != null && !"".equals(str1)){
			Bitmap lsmap = cobj.timgdeal.dealImage(str1[0]);
			// An image that cannot be had is left out.
			if(lsmap == null) return len;
			float bwidth = lsmap.getWidth(),bheight = lsmap.getHeight();
			if(str1.length>=2){
				if("fh".equals(str1[1])){
					bwidth = fheight;
				}
				else if(!"au".equals(str1[1])){
					bwidth = width * Float.parseFloat(str1[1]);
				}
			}
			if(str1.length>=3){
				if("fh".equals(str1[2])){
					bheight = fheight;
				}
				else if(!"au".equals(str1[2])){
					bheight = height * Float.parseFloat(str1[2]);
				}
			}
			if(str1.length>=2 && "au".equals(str1[1])){
				bwidth = bwidth * (bheight / lsmap.getHeight());
			}

			if(str1.length>=3 && "au".equals(str1[2])){
				bheight = bheight * (bwidth / lsmap.getWidth());
			}
			if(str1.length==4){
				if("r".equals(str1[3])){//右对齐
					if(bheight < fheight){
						imgh += fheight;
					}
					else{
						imgh += bheight;
					}
					maxlen =width;
					len = 0;
				}
				else if("c".equals(str1[3])){//居中
					if(bheight > fheight){
						imgh+=(bheight - fheight);
					}
					len = (width + bwidth)/2;
				}
			}
			else{
				len += bwidth;
				if(len >= width){
					maxlen =width;
					len = 0;
					if(bheight < fheight){
						imgh += fheight;
					}
					else{
						imgh += bheight;
					}
				}
				else if(bheight > fheight){
					imgh +=(bheight - fheight);
				}
			}
		}
		else{
			len = 0;
		}
		return len;
	}
	
	/** 
	* 描述：缩放图片. 
	* @param bitmap 需要缩放的图片 
	* @param w 缩放的宽 
	* @param h 缩放的高 
	* @return Bitmap 缩放好的图片 
	*/ 
	public Bitmap resizeImage(Bitmap bitmap,int w, int h){ 
		return resizeImage(bitmap,(float)w,(float)h);
	}

	public Bitmap resizeImage(Bitmap bitmap,float w, float h){		
		int width = bitmap.getWidth(); 
		int height = bitmap.getHeight(); 
		
		// The scale factors map the source size to w x h, e.g. 200x100 to 300x150 gives 1.5 on
		// both axes; filtering smooths the result.
		float scaleWidth = w / width; 
		float scaleHeight = h / height; 
		Matrix matrix = new Matrix(); 
		matrix.postScale(scaleWidth, scaleHeight); 
		return Bitmap.createBitmap(bitmap, 0, 0,width, height,matrix, true); 
	}
	
	/**
	 * Empty text is reported as zero width without measuring.
	 */
	public float txtWidth(String text){
		float wz;
		if(!"".equals(text)){
			wz = p.measureText(text);
		}
		else{
			wz = 0;
		}
		return wz;
	}
}
