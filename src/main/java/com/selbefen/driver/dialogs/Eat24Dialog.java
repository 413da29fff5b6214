/*
 * Base for the app's dialogs. Subclasses set context, build dialog in show(), and then apply the
 * shared sizing from getStandartLayoutParams.
 */
package com.selbefen.driver.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.selbefen.driver.Utils;

public abstract class Eat24Dialog {

    protected Context context;
    public Dialog dialog;
    /**
     * TAG holds the concrete subclass's simple name, not this base class name.
     */
    protected String TAG = getClass().getSimpleName();

    public abstract void show();

    /**
     * Width is 360dp, reduced to the screen width less a 10dp margin on each side; for example, a
     * 700px screen at density 2 gives 720 versus 700-40=660, so 660 is used. Needs dialog already
     * created and context an Activity.
     */
    public WindowManager.LayoutParams getStandartLayoutParams() {
        int width = (int) Utils.convertDpToPixel(360, context);
        int offset = (int) Utils.convertDpToPixel(10, context);

        Point mScreenSize = Utils.getScreenSize((Activity) context, true);
        if ((mScreenSize.x - offset * 2) < width) {
            width = (mScreenSize.x - offset * 2);
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }

}
