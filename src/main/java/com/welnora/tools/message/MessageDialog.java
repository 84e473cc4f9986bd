/*
 * Shows a series of messages one at a time in a centred box, moving to the next string on each
 * touch release. setContent stores the strings and resets the position, and showDialog renders the
 * first string and opens a full-screen popup. screenClick renders each following string until the
 * list runs out; after the last one it drops the strings and the image, sets selindex to 1 and
 * calls getResult.
 */
package com.welnora.tools.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.welnora.common.CommonObject;
import com.welnora.tools.DialogView;
import com.welnora.tools.MenuClickDeal;
import com.welnora.tools.SuperDialog;
import com.welnora.tools.common.Txt_deal;

/**
 * 提示框，点击后显示下一条
 *
 */
public class MessageDialog extends SuperDialog {
    private String[] msgstr;
    private Bitmap msgimg;
    private Txt_deal td;
    private int x, y, width;

    /**
     * The position in msgstr of the message on screen; setContent resets it to 0.
     */
    private int index;

    int borderw;

    public MessageDialog(Context context) {
        this(context, new Paint());
    }

    public MessageDialog(Context context, Paint paint) {
        this.context = context;
        this.paint = paint;

        dialogView = new DialogView(context, this);
        cobj = CommonObject.getInstance();
        initData();
        td = new Txt_deal(width, paint);
    }

    private void initData() {
        width = cobj.screenWidth * 3 / 4;
        borderw = cobj.fheight / 3;
        if (borderw == 0)
            borderw = 1;
    }

    @Override
    public void drawDialog(Canvas canvas) {
        // The box is centred again on every draw from the current image's size, since each message
        // can render to a different height.
        x = (cobj.screenWidth - msgimg.getWidth()) / 2;
        y = (cobj.screenHeight - msgimg.getHeight()) / 2;
        paint.setColor(Color.parseColor("#0072E3"));
        paint.setAlpha(150);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + msgimg.getWidth(), y + msgimg.getHeight(),
                paint);
        paint.setAlpha(255);
        canvas.drawBitmap(msgimg, x, y, paint);
        paint.setColor(Color.parseColor("#F7F7F7"));
        drawBackgroud(canvas, x - borderw, y - borderw, x + msgimg.getWidth()
                + borderw, y + msgimg.getHeight() + borderw, borderw);
    }

    @Override
    public void showDialog(View anchor) {
        // Always starts from msgstr[0], so contents must hold at least one string.
        msgimg = td.txtToImage(new StringBuffer(msgstr[0]));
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
        // Only releases count, so presses and drags are ignored; e.g. with three strings the third
        // release pushes index to 3 and ends the dialog.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            index++;
            if (index >= msgstr.length) {
                msgstr = null;
                msgimg = null;
                selindex = 1;
                getResult();
                System.gc();
            } else {
                msgimg = td.txtToImage(new StringBuffer(msgstr[index]));
                dialogView.postInvalidate();
            }
        }
    }

    @Override
    public void setContent(String[] contents, MenuClickDeal mcd) {
        this.mcd = mcd;
        msgstr = contents;
        index = 0;
        selindex = -1;
    }

}
