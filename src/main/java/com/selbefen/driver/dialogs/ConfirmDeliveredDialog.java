/*
 * Asks the driver to confirm that an order was delivered. It passes the order to the listener only
 * on Yes, and both buttons close the dialog.
 */
package com.selbefen.driver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selbefen.driver.R;
import com.selbefen.driver.interfaces.DeliveredDialogListener;
import com.selbefen.driver.serializables.MyOrderData;

public class ConfirmDeliveredDialog extends Eat24Dialog implements View.OnClickListener {

	private MyOrderData order;
	private DeliveredDialogListener deliveredDialogListener;

	/**
	 * The order is held as given and handed back unchanged to onConfirmDelivered.
	 */
	public ConfirmDeliveredDialog(Context context, MyOrderData _order, DeliveredDialogListener deliveredDialogListener) {
		this.context = context;
		this.order = _order;
		this.deliveredDialogListener = deliveredDialogListener;
	}

	public void show() {
		dialog = new Dialog(context, R.style.Eat24Dialog);
		dialog.setContentView(R.layout.dlg_confirm_delivered);
		dialog.setCancelable(true);
		dialog.show();

		dialog.getWindow().setAttributes(getStandartLayoutParams());

		dialog.findViewById(R.id.dlg_confirm_delivered_cancel).setOnClickListener(this);
		dialog.findViewById(R.id.dlg_confirm_delivered_yes).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlg_confirm_delivered_cancel:
			dialog.dismiss();
			break;
		case R.id.dlg_confirm_delivered_yes:
			// With a null listener, Yes behaves like Cancel and just closes the dialog.
			if (deliveredDialogListener != null)
				deliveredDialogListener.onConfirmDelivered(order);

			dialog.dismiss();
			break;
		}
	}

}
