/*
 * Asks the driver to confirm closing the app. Yes finishes the hosting activity and No only
 * dismisses the dialog.
 */
package com.selbefen.driver.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selbefen.driver.R;

public class ConfirmCloseAppDialog extends Eat24Dialog implements View.OnClickListener {

    /**
     * Context must be an Activity, because getStandartLayoutParams casts it to one when show runs.
     */
    public ConfirmCloseAppDialog(Context context) {
        this.context = context;
    }

    @Override
    public void show() {
        dialog = new Dialog(context, R.style.Eat24Dialog);
        dialog.setContentView(R.layout.dlg_confirm_close_app);
        dialog.setCancelable(true);
        dialog.show();

        // Sizing comes after show(), because getStandartLayoutParams copies the attributes of the
        // live window of the dialog assigned just above.
        dialog.getWindow().setAttributes(getStandartLayoutParams());

        dialog.findViewById(R.id.dlg_confirm_close_app_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.dlg_confirm_close_app_yes).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dlg_confirm_close_app_cancel:
                dialog.dismiss();
                break;
            case R.id.dlg_confirm_close_app_yes:
                // Only an Activity context can be finished; the dialog is dismissed either way.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }

                dialog.dismiss();
                break;
        }
    }
}
