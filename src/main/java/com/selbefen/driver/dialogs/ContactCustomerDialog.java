/*
 * Lets the driver message or call the order's customer through one of five buttons. Four buttons
 * send a fixed SMS signed with the restaurant name and one starts a phone call. Each tap logs an
 * analytics event under "Monitor"/"Contact", then acts, then closes the dialog.
 */
package com.selbefen.driver.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selbefen.driver.GATracker;
import com.selbefen.driver.R;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.Utils;
import com.selbefen.driver.serializables.Client;
import com.selbefen.driver.serializables.MyOrderData;

public class ContactCustomerDialog extends Eat24Dialog implements View.OnClickListener {

	private Client client;
	private String restaurantName;

	/**
	 * The client and the restaurant name are read once here, so a name changed later in the
	 * session is not used by an open dialog.
	 */
	public ContactCustomerDialog(Context context, MyOrderData _order) {
		this.context = context;
		this.client = _order.getClient();
		this.restaurantName = SessionDataManager.getRestaurantName();
	}

	public void show() {
		dialog = new Dialog(context, R.style.Eat24Dialog);
		dialog.setContentView(R.layout.dlg_contact_customer);
		dialog.setCancelable(true);
		dialog.show();

		dialog.getWindow().setAttributes(getStandartLayoutParams());

		dialog.findViewById(R.id.dlg_contact_customer_five_minutes).setOnClickListener(this);
		dialog.findViewById(R.id.dlg_contact_customer_outside).setOnClickListener(this);
		dialog.findViewById(R.id.dlg_contact_customer_answer).setOnClickListener(this);
		dialog.findViewById(R.id.dlg_contact_customer_call).setOnClickListener(this);
		dialog.findViewById(R.id.dlg_contact_customer_food_on_the_way).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlg_contact_customer_food_on_the_way:
			GATracker.trackEvent(context, "Monitor", "Contact", "On the way.");
			Utils.trySendSms(context, client.getFormattedPhone(), "Your food is on the way and should be there soon.\n\nDelivery Driver - " + restaurantName);
			dialog.dismiss();
			break;
		case R.id.dlg_contact_customer_five_minutes:
			GATracker.trackEvent(context, "Monitor", "Contact", "I'll be there in five minutes.");
			Utils.trySendSms(context, client.getFormattedPhone(), "I'll be there in five minutes.\n\nDelivery Driver - " + restaurantName);
			dialog.dismiss();
			break;
		case R.id.dlg_contact_customer_outside:
			GATracker.trackEvent(context, "Monitor", "Contact", "I'm outside.");
			Utils.trySendSms(context, client.getFormattedPhone(), "I'm outside.\n\nDelivery Driver - " + restaurantName);
			dialog.dismiss();
			break;
		case R.id.dlg_contact_customer_answer:
			GATracker.trackEvent(context, "Monitor", "Contact", "Please answer.");
			Utils.trySendSms(context, client.getFormattedPhone(), "Please answer.\n\nDelivery Driver - " + restaurantName);
			dialog.dismiss();
			break;
		// Call uses the same formatted phone as the SMS buttons but dials it through
		// Utils.tryCallPhone instead of texting.
		case R.id.dlg_contact_customer_call:
			GATracker.trackEvent(context, "Monitor", "Contact", "Call");
			Utils.tryCallPhone(context, client.getFormattedPhone());
			dialog.dismiss();
			break;
		}
	}

}
