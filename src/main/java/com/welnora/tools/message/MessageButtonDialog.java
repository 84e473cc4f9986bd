/*
 * Shows a message with buttons below it in a centred box inside a full-screen popup, placing the
 * buttons on one row when they fit and wrapping them onto more rows when they don't. setContent
 * must run before showDialog or drawDialog. It renders the first string into msgimg and keeps the
 * rest as labels, then initView measures the layout, pre-renders every button into btnimg and
 * moves the hit rectangles into screen coordinates. Touch handling works on those rectangles: a
 * press picks a button, a drag longer than fheight cancels it, and a release on a picked button
 * calls getResult.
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
 * 按钮可同行排列，也可换行
 */
public class MessageButtonDialog extends SuperDialog {

    /**
     * Always equal to borderw; it serves as the inner padding, the gap between button rows and the
     * corner radius of every button.
     */
    private int jx;

    /**
     * Measured width of one character in the current paint; it is added as padding to the widest
     * label and caps the horizontal gap between buttons.
     */
    float fwidth;
    /**
     * btnsheight is the screen y where the button area starts, and allheight is the height of the
     * message plus the buttons; initView recomputes btnwidth and can widen it when it spreads a
     * row.
     */
    private int width, btnheight, btnsheight,
            allheight, borderw, btnwidth;
    private Bitmap msgimg, btnimg;
    private String[] btns;
    private Txt_deal td;
    /**
     * bw is the row width that buttons are spread across, equal to width; x and y are the screen
     * position of the content's top-left corner, and y is known only after initView.
     */
    private int bw, x, y;
    float sx, sy, ex, ey;

    /**
     * Index matches btns and selindex; these hold screen-space hit rectangles once initView has
     * finished.
     */
    Button[] btn;

    private float movelength;

    public MessageButtonDialog(Context context) {
        this(context, new Paint());

    }

    public MessageButtonDialog(Context context, Paint paint) {

        this.context = context;
        this.paint = paint;

        dialogView = new DialogView(context, this);
        cobj = CommonObject.getInstance();

        // The content is three quarters of the screen wide and centred horizontally; borderw is a
        // third of fheight but never below 1, so fheight 2 still gives 1.
        width = cobj.screenWidth * 3 / 4;
        borderw = cobj.fheight / 3;
        if (borderw == 0)
            borderw = 1;
        jx = borderw;
        // Fits one line of fheight text with jx above and below, e.g. fheight 30 gives jx 10 and
        // btnheight 50.
        btnheight = cobj.fheight + jx * 2;

        fwidth = paint.measureText("啊");

        bw = width;
        x = (cobj.screenWidth - width) / 2;
        td = new Txt_deal(width, paint);
    }

    @Override
    public void drawDialog(Canvas canvas) {
        // A translucent backdrop goes under the whole content, then the message bitmap at the top
        // and the pre-rendered buttons at btnsheight.
        paint.setColor(Color.parseColor("#0072E3"));
        paint.setAlpha(180);
        canvas.drawRect(x, y, x + width, y + allheight, paint);
        paint.setAlpha(255);
        canvas.drawBitmap(msgimg, x, y, paint);
        canvas.drawBitmap(btnimg, x, btnsheight, paint);
        // The pressed button is darkened with a translucent black rounded rectangle drawn from its
        // screen-space ex/ey.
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
        // The border is drawn last and reaches borderw outside the content rectangle on every side.
        drawBackgroud(canvas, x - borderw, y - borderw, x + width + borderw, y
                + allheight + borderw, borderw);
    }

    @Override
    public void showDialog(View anchor) {
        // The full-screen popup is created once and reused; the negative y offset lifts it a
        // screen height from the anchor so that it covers the screen.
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
        // A release calls getResult only when the press hit a button and was not cancelled by
        // dragging; otherwise it just repaints.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (selindex != -1)
                getResult();
            else
                dialogView.postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // getSelect writes selindex only on a hit, so a press outside every button leaves
            // selindex as it was.
            sx = event.getX();
            sy = event.getY();
            getSelect(sx, sy);
            movelength = 0;
            dialogView.postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ex = event.getX();
            ey = event.getY();
            // The distance from the press point; past one fheight the press becomes a drag and
            // the selection is dropped.
            movelength = Math.abs(ex - sx) + Math.abs(ey - sy);
            if (selindex != -1 && movelength > cobj.fheight) {
                selindex = -1;
                dialogView.postInvalidate();
            }
        }
    }

    /**
     * A linear scan in btns order with inclusive edges; the first rectangle that matches wins.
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

    /*
     * 第一个为提示内容，之后都是按钮内容
     */
    @Override
    public void setContent(String[] contents, MenuClickDeal mcd) {
        this.mcd = mcd;
        // contents[0] is the message and every later entry is a button label, so at least one
        // button is required.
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
        // ix and iy are reused. In the wrapping branch ix is first the row index, then the count
        // of buttons in the last row, then the total height, while iy is the current row's top;
        // bjx is the gap between neighbouring buttons.
        int ix = 0, iy = 0, perRow, bjx = 0;
        btn = new Button[btns.length];
        float maxwidth = 0;
        for (int i = 0; i < btns.length; i++) {
            btn[i] = new Button();
            if (maxwidth < paint.measureText(btns[i]))
                maxwidth = paint.measureText(btns[i]);
        }
        // Every button gets the widest label's width plus one fwidth; perRow is how many such
        // buttons fit across bw, never less than 1.
        btnwidth = (int) Math.ceil(fwidth + maxwidth);
        // 每行可放下的按钮个数
        perRow = this.bw / btnwidth;
        if (perRow == 0)
            perRow = 1;
        // Fewer buttons than fit: the leftover width becomes gaps capped at fwidth, and the
        // buttons widen to take the rest. E.g. bw 600, fwidth 30, widest label 90 gives btnwidth
        // 120 and perRow 5; with 3 buttons the gap 240/2=120 is capped to 30, btnwidth becomes
        // (600-60)/3=180, and the buttons sit at 0, 210 and 420.
        if (perRow > btns.length) {
            ix = this.bw - btns.length * btnwidth;

            if (btns.length > 1)
                bjx = ix / (btns.length - 1);
            else
                bjx = ix;
            if (bjx > fwidth) {
                bjx = (int) Math.ceil(fwidth);
                btnwidth = (this.bw - bjx * (btns.length - 1)) / btns.length;
            }
            for (int i = 0; i < btns.length; i++) {
                btn[i].x = i * (btnwidth + bjx);
                btn[i].y = jx;
                btn[i].width = btnwidth;
            }
            // One row: the message, jx above the row, the row itself and jx below it.
            iy = msgimg.getHeight() + jx * 2 + btnheight;

        } else if (perRow == btns.length) {
            if (btns.length > 1)
                bjx = (this.bw - btns.length * btnwidth) / (btns.length - 1);
            else
                bjx = this.bw - btns.length * btnwidth;
            if (bjx > fwidth) {
                bjx = (int) Math.ceil(fwidth);
                btnwidth = (this.bw - bjx * (btns.length - 1)) / btns.length;
            }
            for (int i = 0; i < btns.length; i++) {
                btn[i].x = i * (btnwidth + bjx);
                btn[i].y = jx;
                btn[i].width = btnwidth;
            }
            iy = msgimg.getHeight() + jx * 2 + btnheight;
        } else {
            // More buttons than fit: the layout is worked out again at the start of each row. Full
            // rows spread perRow buttons, and a partial last row spreads only its own count; e.g.
            // perRow 5 with 7 buttons leaves 2, the gap (600-240)/1=360 is capped to 30 and
            // btnwidth becomes 285.
            for (int i = 0; i < btns.length; i++) {
                if (i % perRow == 0) {
                    ix = i / perRow;
                    iy = ix * (btnheight + jx) + jx;
                    if ((ix + 1) * perRow > btns.length) {
                        ix = btns.length - ix * perRow;
                        if (ix > 1)
                            bjx = (this.bw - btnwidth * ix) / (ix - 1);
                        else
                            bjx = this.bw - btnwidth * ix;
                        if (bjx > fwidth) {
                            bjx = (int) Math.ceil(fwidth);
                            btnwidth = (this.bw - bjx * (ix - 1)) / ix;
                        }
                    } else {
                        if (perRow > 1)
                            bjx = (this.bw - btnwidth * perRow) / (perRow - 1);
                        else
                            bjx = this.bw - btnwidth * perRow;
                        if (bjx > fwidth) {
                            bjx = (int) Math.ceil(fwidth);
                            btnwidth = (this.bw - bjx * (perRow - 1)) / perRow;
                        }
                    }
                }
                btn[i].x = (i % perRow) * (btnwidth + bjx);
                btn[i].y = iy;
                btn[i].width = btnwidth;
            }

            // One btnheight+jx per row, with a partial last row counted as a row, so 7 buttons at
            // perRow 5 give 2 rows.
            ix = msgimg.getHeight() + jx + (btnheight + jx)
                    * (btns.length % perRow == 0 ? btns.length / perRow : btns.length
                    / perRow + 1);
            iy = ix;
        }

        allheight = iy;
        // The content is centred vertically, and the button area starts right below the message.
        y = (cobj.screenHeight - allheight) / 2;

        btnsheight = y + msgimg.getHeight();

        // Buttons are drawn into btnimg in local coordinates before the shift at the end, in this
        // order: fill, centred white label, then black outline.
        btnimg = Bitmap.createBitmap(width, allheight - msgimg.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas btnc = new Canvas(btnimg);
        paint.setColor(Color.parseColor("#0072E3"));
        paint.setAlpha(180);
        for (int i = 0; i < btns.length; i++) {
            btnc.drawRoundRect(new RectF(btn[i].x, btn[i].y, btn[i].x
                            + btn[i].width, btn[i].y + btnheight), jx, jx,
                    paint);
        }
        paint.setColor(Color.parseColor("#ffffff"));
        for (int i = 0; i < btns.length; i++) {
            // The label is centred horizontally in its button, and its baseline is offset by
            // cobj.exactval plus jx.
            btnc.drawText(
                    btns[i],
                    btn[i].x + (btn[i].width - paint.measureText(btns[i])) / 2,
                    btn[i].y + cobj.exactval + jx, paint);
        }
        paint.setColor(Color.parseColor("#000000"));
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < btns.length; i++) {
            btnc.drawRoundRect(new RectF(btn[i].x, btn[i].y, btn[i].x
                            + btn[i].width, btn[i].y + btnheight), jx, jx,
                    paint);
        }
        // Puts the shared paint back to fill mode at full opacity for drawDialog.
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        // Moves each rectangle into screen coordinates and sets ex/ey, which getSelect and the
        // highlight in drawDialog depend on.
        for (int i = 0; i < btns.length; i++) {
            btn[i].x += x;
            btn[i].y += btnsheight;
            btn[i].ex = btn[i].x + btn[i].width;
            btn[i].ey = btn[i].y + btnheight;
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
