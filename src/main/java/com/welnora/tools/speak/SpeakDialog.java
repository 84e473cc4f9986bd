/*
 * Shows a list of speech entries in a popup, one page at a time. setContent stores the entries and
 * resets the index, so it must run before drawing. When the text buffer is empty, drawDialog loads
 * the next entry "loc#pickey#sname#text". It then draws a translucent box, the speaker's name tag
 * and head image on the left or right, and up to row lines of text, deleting the drawn characters.
 * A finger-up redraws, showing the next page. After the last entry, selindex becomes 1 and
 * getResult is called.
 */
package com.welnora.tools.speak;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.welnora.common.CommonObject;
import com.welnora.tools.DialogView;
import com.welnora.tools.MenuClickDeal;
import com.welnora.tools.SuperDialog;

public class SpeakDialog extends SuperDialog {
    private int y;
    /**
     * hy is the top of the text box; ty, one line height above it, is the top of the name tag.
     */
    private int hy;
    private int h;
    private int ty;
    private float x = 5f;
    private float w;
    /**
     * Maximum lines per page; text past this stays in speakStr for the next tap.
     */
    private int row = 3;
    private StringBuffer speakStr;
    private String sname = "";
    private String  pickey = "";
    private int ind;
    private String[] storys;
    private String[] storyParts;
    /**
     * Set from the first field of each entry: 2 draws the speaker on the left, any other value on
     * the right.
     */
    private int loc = 2;
    //left=2,right=1;

    public SpeakDialog(Context context, Paint paint) {
        this.context = context;
        this.paint = paint;
        dialogView = new DialogView(context, this);
        cobj = CommonObject.getInstance();
        initData();
    }

    public SpeakDialog(Context context) {
        this(context,new Paint());
    }

    private void initData() {
        hy = cobj.headwidth;
        y = hy + 5;
        ty = hy - cobj.fheight;
        // Box width is three quarters of the screen plus both side margins, e.g. screen 800 and x
        // 5 give 600 + 10 = 610.
        w = cobj.screenWidth * 3 / 4 + 2 * x;
        // h is the bottom edge, not a height: with fheight 20 and headwidth 60, the box spans 60
        // to 130.
        h = cobj.fheight * row + 10;
        h += cobj.headwidth;
    }

    @Override
    public void showDialog(View view) {
        if (popupWindow == null) {
            // A full-screen popup lets dialogView receive every tap.
            popupWindow = new PopupWindow(dialogView, cobj.screenWidth, cobj.screenHeight);
            popupWindow.setFocusable(true);
        }
        dialogView.postInvalidate();
        // Centres the box horizontally and shifts it upward from the anchor by half of screen
        // height plus h.
        popupWindow.showAsDropDown(view, (cobj.screenWidth - (int) w) / 2, -(cobj.screenHeight + h) / 2);
    }

    @Override
    public void drawDialog(Canvas canvas) {
        if (speakStr.length() == 0) {
            // ind starts at -1, so the first empty buffer loads entry 0.
            ind++;
            if (storys==null||ind >= storys.length) {
                storys = null;
                speakStr = null;
                // selindex 1 marks the sequence as finished before getResult runs.
                selindex = 1;
                getResult();
                System.gc();
                return;
            }
            // entry format: loc#pickey#sname#text
            storyParts = storys[ind].split("#");
            loc = Integer.parseInt(storyParts[0]);
            pickey = storyParts[1];
            sname = storyParts[2];
            speakStr = new StringBuffer(storyParts[3]);
        }
        paint.setColor(Color.parseColor("#0072E3"));
        paint.setAlpha(150);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(new RectF(0, hy, w, h), 5f, 5f, paint);
        drawText(canvas);
    }

    Bitmap lsimg;
    Matrix matrix = new Matrix();

    private void drawText(Canvas canvas) {
        // The head image is looked up by pickey on every draw.
        lsimg = cobj.timgdeal.dealImage(pickey);
        paint.setColor(Color.parseColor("#0072E3"));
        paint.setAlpha(180);
        if (loc == 2) {
            canvas.drawRoundRect(new RectF(cobj.headwidth, ty,
                    cobj.headwidth + paint.measureText(sname), hy), 3f, 3f, paint);
            paint.setAlpha(255);
            paint.setColor(Color.parseColor("#ffffff"));
            canvas.drawText(sname, cobj.headwidth, ty + cobj.exactval, paint);
            canvas.drawBitmap(lsimg, 0, 0, paint);
        } else {
            canvas.drawRoundRect(new RectF(w - cobj.headwidth
                    - paint.measureText(sname), ty, w - cobj.headwidth, hy), 3f, 3f,
                    paint);
            paint.setAlpha(255);
            paint.setColor(Color.parseColor("#ffffff"));
            canvas.drawText(sname, w - cobj.headwidth - paint.measureText(sname),
                    ty + cobj.exactval, paint);

            // mirror the head image horizontally
            matrix.setScale(-1, 1);
            // The scale of -1 makes a mirrored copy, drawn at the box's right edge.
            canvas.drawBitmap(Bitmap.createBitmap(lsimg, 0, 0,
                            lsimg.getWidth(), lsimg.getHeight(), matrix, true),
                    w - cobj.headwidth, 0, paint);
        }
        // wrap the remaining text into at most "row" lines, consuming drawn characters
        float len = 0;
        StringBuffer sb = new StringBuffer();
        int row1 = 0;
        char ch;
        while (speakStr.length() > 0) {
            ch = speakStr.charAt(0);
            len += paint.measureText(ch + "");
            // A character that does not fit is not consumed; len resets, and it starts the next
            // line.
            if (!(len > w - 2 * x)) {
                sb.append(ch);
                speakStr.deleteCharAt(0);
                // The last partial line is drawn only once the buffer empties.
                if (speakStr.length() == 0) {
                    canvas.drawText(sb.toString(), x, y + cobj.fheight * row1 + cobj.exactval,
                            paint);
                }
            } else {
                canvas.drawText(sb.toString(), x, y + cobj.fheight * row1 + cobj.exactval,
                        paint);
                row1++;
                sb = new StringBuffer();
                len = 0;
                // Leaves the rest of the text for the next page.
                if (row1 >= row) {
                    break;
                }
            }
        }
    }

    @Override
    public void screenClick(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            dialogView.postInvalidate();
        }
    }

    @Override
    public void setContent(String[] str, MenuClickDeal mcd) {
        this.mcd = mcd;
        // An empty buffer makes the next drawDialog load the first entry.
        speakStr = new StringBuffer();
        storys = str;
        ind = -1;
        // selindex stays -1 until the entries run out.
        selindex = -1;
    }
}
