/*
 * Confirms taking an order onto this driver. The question it shows depends on the order's state,
 * and it reports the order to the listener only on Yes.
 */
package com.selbefen.driver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selbefen.driver.R;
import com.selbefen.driver.interfaces.ReassignDriverDialogListener;
import com.selbefen.driver.serializables.AllOrderData;

public class ConfirmReassignDialog extends Eat24Dialog implements View.OnClickListener {

	private AllOrderData order;
	private ReassignDriverDialogListener reassignDriverDialogListener;

	public ConfirmReassignDialog(Context context, AllOrderData _order, ReassignDriverDialogListener reassignDriverDialogListener) {
		this.context = context;
		this.order = _order;
		this.reassignDriverDialogListener = reassignDriverDialogListener;
	}

	public void show() {
		dialog = new Dialog(context, R.style.Eat24Dialog);
		dialog.setContentView(R.layout.dlg_confirm_reassign);
		dialog.setCancelable(true);
		dialog.show();

		dialog.getWindow().setAttributes(getStandartLayoutParams());

		dialog.findViewById(R.id.dlg_confirm_reassign_cancel).setOnClickListener(this);
		dialog.findViewById(R.id.dlg_confirm_reassign_yes).setOnClickListener(this);

		// The message is picked in this order: if another driver holds the order, that driver is
		// named; otherwise an order that is not ASAP shows its deliver-by time as a future order;
		// otherwise a bare "Are you sure?" is shown.
		TextView dlg_confirm_reassign_body = (TextView) dialog.findViewById(R.id.dlg_confirm_reassign_body);
		if (order.isAssignedToDriver()) {
			dlg_confirm_reassign_body.setText("This order is assigned to " + order.getDriverInfo().getName() + ". Are you sure you want to assign it to yourself?");
		} else {
			if (!order.getDates().isAsap()) {
				dlg_confirm_reassign_body.setText("This is a future order for " + order.getDates().getFullDeliverByTimeForFutureOrder() + ". Are you sure you want to assign?");
			} else {
				dlg_confirm_reassign_body.setText("Are you sure?");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlg_confirm_reassign_cancel:
			dialog.dismiss();
			break;
		case R.id.dlg_confirm_reassign_yes:
			// A null listener makes Yes only close the dialog, without reassigning.
			if (reassignDriverDialogListener != null)
				reassignDriverDialogListener.onConfirmReassign(order);

			dialog.dismiss();
			break;
		}
	}

}
