/*
 * Shows a message above a vertical list of full-width options in a centred box inside a
 * full-screen popup. setContent must run first: it renders the first string into msgimg, keeps the
 * rest as option labels, and initView stacks one btnheight-tall row per option. initView also
 * pre-renders the labels and separator lines into btnimg and moves the hit rectangles into screen
 * coordinates. A press picks an option, a drag longer than fheight cancels it, and a release on a
 * picked option calls getResult.
 */
package com.welnora.tools.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.welnora.common.CommonObject;
import com.welnora.tools.DialogView;
import com.welnora.tools.MenuClickDeal;
import com.welnora.tools.SuperDialog;
import com.welnora.tools.common.Button;
import com.welnora.tools.common.Txt_deal;

/**
 * 提示内容下方纵向排列选项的对话框
 */
public class MessageListDialog extends SuperDialog {

    /**
     * Always equal to borderw; it serves as the label padding, the trailing space below the list
     * and the highlight corner radius.
     */
    private int jx;

    /**
     * btnsheight is the screen y of the top of btnimg; allheight covers the message, every option
     * and one trailing jx.
     */
    private int btnheight, btnsheight, allheight, borderw;
    private Bitmap msgimg, btnimg;
    private String[] btns;
    private Txt_deal td;
    private int x, y, width;
    float sx, sy, ex, ey;

    /**
     * Full-width option rectangles, in screen coordinates once initView has finished.
     */
    Button[] btn;

    private float movelength;

    public MessageListDialog(Context context) {
        this(context, new Paint());

    }

    public MessageListDialog(Context context, Paint paint) {

        this.context = context;
        this.paint = paint;

        dialogView = new DialogView(context, this);
        cobj = CommonObject.getInstance();

        // borderw is a third of fheight but never below 1, and btnheight fits one text line with
        // jx above and below.
        width = cobj.screenWidth * 3 / 4;
        borderw = cobj.fheight / 3;
        if (borderw == 0)
            borderw = 1;
        jx = borderw;
        btnheight = cobj.fheight + jx * 2;

        x = (cobj.screenWidth - width) / 2;
        td = new Txt_deal(width, paint);
    }

    @Override
    public void drawDialog(Canvas canvas) {
        // A translucent backdrop goes under the whole content, then the message, then the option
        // bitmap at btnsheight.
        paint.setColor(Color.parseColor("#0072E3"));
        paint.setAlpha(180);
        canvas.drawRect(x, y, x + width, y + allheight, paint);
        paint.setAlpha(255);
        canvas.drawBitmap(msgimg, x, y, paint);
        canvas.drawBitmap(btnimg, x, btnsheight, paint);
        // The pressed option is darkened with a translucent black rounded rectangle over its row.
        if (selindex != -1) {
            paint.setColor(Color.parseColor("#000000"));
            paint.setAlpha(100);
            canvas.drawRoundRect(
                    new RectF(btn[selindex].x, btn[selindex].y,
                            btn[selindex].ex, btn[selindex].ey), jx, jx,
                    paint);
        }

        paint.setColor(Color.parseColor("#F7F7F7"));
        paint.setAlpha(255);
        drawBackgroud(canvas, x - borderw, y - borderw, x + width + borderw, y
                + allheight + borderw, borderw);
    }

    @Override
    public void showDialog(View anchor) {
        // The popup is created once and reused; the negative y offset lifts it a screen height
        // from the anchor so that it covers the screen.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(dialogView, cobj.screenWidth,
                    cobj.screenHeight);

            popupWindow.setFocusable(true);
        }
        dialogView.postInvalidate();
        popupWindow.showAsDropDown(anchor, 0, -cobj.screenHeight);
    }

    @Override
    public void screenClick(MotionEvent event) {
        // A release calls getResult only when the press hit an option and was not cancelled by
        // dragging.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (selindex != -1)
                getResult();
            else
                dialogView.postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            sx = event.getX();
            sy = event.getY();
            // getSelect writes selindex only on a hit, so a press outside the list leaves selindex
            // as it was.
            getSelect(sx, sy);
            movelength = 0;
            dialogView.postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ex = event.getX();
            ey = event.getY();
            movelength = Math.abs(ex - sx) + Math.abs(ey - sy);
            // The distance from the press point; past one fheight the press becomes a drag and
            // the selection is dropped.
            if (selindex != -1 && movelength > cobj.fheight) {
                selindex = -1;
                dialogView.postInvalidate();
            }
        }
    }

    /**
     * A linear scan with inclusive edges; where neighbouring rows share an edge, the upper row
     * wins.
     */
    private void getSelect(float x, float y) {
        for (int i = 0; i < btn.length; i++) {
            if (x >= btn[i].x && x <= btn[i].ex && y >= btn[i].y
                    && y <= btn[i].ey) {
                selindex = i;
                break;
            }
        }
    }

    @Override
    public void setContent(String[] contents, MenuClickDeal mcd) {
        this.mcd = mcd;
        // contents[0] is the message and every later entry is an option, so at least one option is
        // required.
        if (contents.length < 2) {
            throw new RuntimeException("至少需要两个参数");
        }
        msgimg = td.txtToImage(new StringBuffer(contents[0]));
        btns = new String[contents.length - 1];
        for (int i = 1; i < contents.length; i++) {
            btns[i - 1] = contents[i];
        }
        selindex = -1;
        initView();
    }

    private void initView() {
        btn = new Button[btns.length];

        // Worked example: message 100 tall, btnheight 60, jx 10, 3 options and screenHeight 1000
        // give allheight 290, y 355 and btnsheight 465.
        allheight = msgimg.getHeight() + btnheight * btns.length + jx;
        y = (cobj.screenHeight - allheight) / 2;
        btnsheight = y + msgimg.getHeight() + jx;
        for (int i = 0; i < btn.length; i++) {
            btn[i] = new Button();
            btn[i].x = x;
            btn[i].ex = x + width;
            // Rows are stacked in btnimg-local y with no gap between them; x is already in screen
            // coordinates.
            btn[i].y = btnheight * i;
            btn[i].ey = btn[i].y + btnheight;
        }

        btnimg = Bitmap.createBitmap(width, allheight - msgimg.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas btnc = new Canvas(btnimg);
        paint.setColor(Color.parseColor("#ffffff"));
        paint.setAlpha(180);
        for (int i = 0; i < btns.length; i++) {
            // Labels are left-aligned at jx and drawn in white at alpha 180, with the baseline
            // offset by cobj.exactval plus jx.
            btnc.drawText(btns[i], jx, btn[i].y + cobj.exactval + jx, paint);
        }

        // 选项之间的分隔线
        paint.setColor(Color.parseColor("#E3E3E3"));
        // A one-pixel line at the top edge of each option separates it from the row above.
        for (int i = 0; i < btns.length; i++) {
            btnc.drawRect(0, btn[i].y, btn[i].ex, btn[i].y + 1,
                    paint);
        }

        // Leaves the shared paint in fill mode at full opacity for drawDialog.
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        // 换算为屏幕坐标
        for (int i = 0; i < btn.length; i++) {
            // Only y needs shifting, by btnsheight; in the example above, the second option then
            // spans 525 to 585 on screen.
            btn[i].y += btnsheight;
            btn[i].ey += btnsheight;
        }
    }

    /**
     * setContent must run again before the dialog is drawn, because drawDialog reads msgimg and
     * btnimg.
     */
    public void destroy() {
        this.msgimg = null;
        this.btnimg = null;
        this.btns = null;
        System.gc();
    }

}
