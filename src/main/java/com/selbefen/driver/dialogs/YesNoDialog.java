/*
 * Generic confirmation dialog that shows a caller-supplied message and, on Yes, hands back the
 * caller's optional data of type T unchanged.
 */
package com.selbefen.driver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selbefen.driver.R;
import com.selbefen.driver.interfaces.YesNoDialogListener;

public class YesNoDialog<T> extends Eat24Dialog implements View.OnClickListener{

    /**
     * Not read by the dialog itself; it is only passed through to onConfirm, so it may be null.
     */
    private T optionalData;
    private YesNoDialogListener yesNoDialogListener;
    private String message;

    public YesNoDialog(Context context, String message, T optionalData, YesNoDialogListener yesNoDialogListener) {
        this.context = context;
        this.optionalData = optionalData;
        this.yesNoDialogListener = yesNoDialogListener;
        this.message = message;
    }

    public void show() {
        dialog = new Dialog(context, R.style.Eat24Dialog);
        dialog.setContentView(R.layout.dlg_yes_no);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setAttributes(getStandartLayoutParams());

        TextView dlg_yes_no_message = (TextView)dialog.findViewById(R.id.dlg_yes_no_message);
        // A null message shows as an empty text rather than the literal "null".
        dlg_yes_no_message.setText(message!=null?message:"");

        dialog.findViewById(R.id.dlg_yes_no_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.dlg_yes_no_yes).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_yes_no_cancel:
                dialog.dismiss();
                break;
            case R.id.dlg_yes_no_yes:
                // Without a listener, Yes only dismisses, the same as Cancel.
                if (yesNoDialogListener != null)
                    yesNoDialogListener.onConfirm(optionalData);

                dialog.dismiss();
                break;
        }
    }
}
