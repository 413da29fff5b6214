/*
 * Runs the driver's phone-number login screen in two panels: part 1 takes the phone number, part 2
 * waits for the login code sent to that number. onResume reads three stored values (auto-login
 * flag, waiting-for-code flag, stored code) to pick the panel, and it may log in at once. The main
 * button either asks the server to send a code or, once a code is stored, checks that the driver
 * is still connected and then logs in. Server replies arrive through callbacks, so the UI changes
 * they cause go through runOnUiThread helpers. A push registration id is fetched at startup and
 * sent with the login request.
 */
package com.selbefen.driver.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selbefen.burritoclient.ActionResult;
import com.selbefen.burritoclient.interfaces.BurritoCallback;
import com.selbefen.driver.Eat24Logger;
import com.selbefen.driver.GATracker;
import com.selbefen.driver.LocationServicesTracker;
import com.selbefen.driver.R;
import com.selbefen.driver.SessionDataManager;
import com.selbefen.driver.StoredData;
import com.selbefen.driver.Utils;
import com.selbefen.driver.requests.DriverHideAllOrders;
import com.selbefen.driver.requests.DriverIsConnected;
import com.selbefen.driver.requests.DriverLogin;
import com.selbefen.driver.requests.DriverSendToken;
import com.selbefen.driver.serializables.DriverData;
import com.selbefen.driver.services.Eat24Service;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Listens for clicks on the title, the login button, the phone field and its container, the resend
 * link and the terms link, and handles all of them in onClick.
 */
public class SmartLoginActivity extends BaseActivity implements View.OnClickListener{

	/* Components */
	private View act_login_login_button		, act_login_driver_phone_container;
	private TextView act_login_button_text	, act_login_phone_number;
	private ProgressBar act_login_resend_progress;
	private ImageView act_login_resend_success;

	private TextView act_smart_login_driver_title
	,act_login_error_notification_part1		, act_login_error_notification_part2
	, act_login_resend_login_code2			, act_login_terms_and_condition2;

	private ImageView act_smart_login_driver_icon;

	private View act_login_part1_container, act_login_part2_container , act_login_resend_textview_container;

	/* Private vars */
	private boolean activationCodeReceived;
	/**
	 * Holds the number in use: onResume loads it from the session, and a button press overwrites
	 * it with the typed text. driverLogin and the resend link read it.
	 */
	private String driverPhoneNumber  ;
	private InputMethodManager imm;

	/* GCM */
	private GoogleCloudMessaging gcm;
	/**
	 * Push registration id: read from storage in setupGCM or filled in by registerInBackground on
	 * a background thread. driverLogin sends whatever value it holds at that moment.
	 */
	private String regid;

	private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/*
	 * This variable will store the number of times
	 * a driver enters the wrong phone number 
	 */
	private int numberOfTimesWrongPhoneNumberEntered = 0;

	/**
	 * Counts taps on the title; the fifth tap toggles pilot mode and resets the count.
	 */
	private int tapCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Turning off the drawer from this activity
		setNavigationDrawerDisabled();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_smart_login);

		act_login_login_button 						= findViewById(R.id.act_login_login_button);
		act_smart_login_driver_icon					= (ImageView) findViewById(R.id.act_smart_login_driver_icon);
		act_login_button_text						= (TextView) findViewById(R.id.act_login_button_text);
		act_smart_login_driver_title				= (TextView) findViewById(R.id.act_smart_login_driver_title);
		act_smart_login_driver_title.setOnClickListener(this);
		act_login_login_button.setOnClickListener(this);

		act_login_part1_container					= findViewById(R.id.act_login_part1_container);
		act_login_part2_container					= findViewById(R.id.act_login_part2_container);
		// Part 2 starts hidden; onResume then decides which panel is actually shown.
		act_login_part2_container.setVisibility(View.GONE);

		act_login_phone_number						= (TextView) findViewById(R.id.act_login_phone_number);
		act_login_error_notification_part1			= (TextView) findViewById(R.id.act_login_error_notification_part1);
		act_login_error_notification_part2			= (TextView) findViewById(R.id.act_login_error_notification_part2);
		act_login_resend_success					= (ImageView) findViewById(R.id.act_login_resend_success);
		act_login_resend_progress					= (ProgressBar) findViewById(R.id.act_login_resend_progress); 
		act_login_resend_textview_container			= findViewById(R.id.act_login_resend_textview_container);
		act_login_resend_login_code2				= (TextView) findViewById(R.id.act_login_resend_login_code2);
		act_login_terms_and_condition2				= (TextView) findViewById(R.id.act_login_terms_and_condition2);

		act_login_resend_login_code2.setOnClickListener(this);
		act_login_terms_and_condition2.setOnClickListener(this);
		act_login_driver_phone_container			= findViewById(R.id.act_login_driver_phone_container);
		act_login_driver_phone_container.setOnClickListener(this);
		act_login_phone_number.setOnClickListener(this);

		// Autofill code
		String phoneNumber = getPhoneNumberFromDevice();
		//Remove the first 1 in phone numbers
		phoneNumber = removeOneFromPhoneNumberIfPresent(phoneNumber);
		// The field is pre-filled with the device's own number, cut to its last 10 characters and
		// with a leading 1 removed.
		act_login_phone_number.setText(phoneNumber);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// GCM setup
		setupGCM();

		GATracker.trackScreenView("Login");

	}


	private String getActivationToken(){
		// Reads the login code that is stored on the device under KEY_LOGIN_CODE.
		return StoredData.getString(this, "KEY_LOGIN_CODE");
	}

	/**
	 * True only when the key exists and its value is non-null and not empty; a key that is present
	 * but empty counts as no code.
	 */
	private boolean hasActivationToken(){
		boolean res = false;
		if( StoredData.contains(this, "KEY_LOGIN_CODE")){
			String actCode = getActivationToken();
			if( actCode != null && !actCode.equals("")){
				res = true;
			}
		}   	
		return res;
	}

	@Override
	protected void onResume () {
		super.onResume();

		// The session phone is loaded so that an automatic login, which skips the button, still
		// has a number to send.
		driverPhoneNumber = SessionDataManager.getPhone();

		boolean automaticallyLogin = StoredData.getBoolean(this, "KEY_AUTO_LOGIN", false);
		boolean waitingForActivationToken = StoredData.getBoolean(this, "KEY_WAITING_FOR_DRIVER_TOKEN", false);

		// A stored code takes priority over the waiting flag. With a code, part 1 is shown as a
		// login form and the button logs in instead of requesting a code; with only the waiting
		// flag, part 2 is shown. With none of the three values, the screen starts fresh.
		if( automaticallyLogin || hasActivationToken() || waitingForActivationToken){
			if( hasActivationToken()){
				act_login_part1_container.setVisibility(View.VISIBLE);
				act_login_part2_container.setVisibility(View.GONE);
				activationCodeReceived = true;
				act_login_button_text.setText("Login");

				if (automaticallyLogin) {
					driverLogin();
				}

			} else if (waitingForActivationToken) {

				String storedToken      = StoredData.getString(this, "KEY_LOGIN_CODE");
				boolean AutoLogin       = StoredData.getBoolean(this, "KEY_AUTO_LOGIN", false);

				if ( AutoLogin && (storedToken != null && !storedToken.equals(""))){
				
					Eat24Logger.e("SmartLogin", "checking if driver is disconnected");
					checkIfDriverHasBeenDisconnected();
				}

				act_smart_login_driver_icon.setVisibility(View.GONE);
				act_login_part1_container.setVisibility(View.GONE);
				act_login_part2_container.setVisibility(View.VISIBLE);

			}
		} else {

			act_login_part1_container.setVisibility(View.VISIBLE);
			act_login_part2_container.setVisibility(View.GONE);
			activationCodeReceived = false;
			act_login_button_text.setText("Continue");

		}
	}
	
	/**
	 * Can be called from request callbacks; runOnUiThread runs the block at once when already on
	 * the UI thread. The message slides up from one phone-container height below over 700 ms,
	 * after the keyboard is hidden.
	 */
	private void showErrorNotificationPart1(final String msg) {

	    runOnUiThread(new Runnable() {
	        public void run() {

	            imm.hideSoftInputFromWindow(act_login_phone_number.getWindowToken(), 0);

	            TranslateAnimation animateErrorNotification = new TranslateAnimation 
	            (0, 0, act_login_driver_phone_container.getHeight(), 0);
	            animateErrorNotification.setDuration(700); 

	            act_login_error_notification_part1.startAnimation(animateErrorNotification);

	            act_login_error_notification_part1.setText(msg);
	            act_login_error_notification_part1.setVisibility(View.VISIBLE);

	        }
	    });

	}

	/**
	 * Part 2 version: it also stops the resend spinner, so a failed resend does not leave it
	 * spinning.
	 */
	private void showErrorNotificationPart2(final String msg) {

	    runOnUiThread(new Runnable() {
	        public void run() {

	            act_login_resend_progress.setVisibility(View.GONE);
	            TranslateAnimation animateErrorNotification = new TranslateAnimation 
	            (0, 0, act_login_resend_textview_container.getHeight(), 0);
	            animateErrorNotification.setDuration(700); 

	            act_login_error_notification_part2.startAnimation(animateErrorNotification);

	            act_login_error_notification_part2.setText(msg);
	            act_login_error_notification_part2.setVisibility(View.VISIBLE);

	        }
	    });

	}

	/**
	 * The flag is saved before the animation, so a later onResume or resend callback already
	 * treats the driver as waiting for a code.
	 */
	private void waitForDriverToken() {

		StoredData.putBoolean(this, "KEY_WAITING_FOR_DRIVER_TOKEN", true);

	    runOnUiThread(new Runnable() {
	        public void run() {
	        	
	            act_smart_login_driver_icon.setVisibility(View.GONE);
	            
	            // Both animations move by the width of part 1: part 1 leaves to the left in 550 ms
	            // while part 2 comes in from the right in 500 ms.
	            final TranslateAnimation part2SlideIn = new TranslateAnimation 
	            (findViewById(R.id.act_login_part1_container).getWidth(), 0, 0, 0);
	            
	            TranslateAnimation part1SlideOut = new TranslateAnimation 
	            (0, -findViewById(R.id.act_login_part1_container).getWidth(), 0, 0);
	            
	            part2SlideIn.setDuration(500); 
	            part1SlideOut.setDuration(550);
	            
	            findViewById(R.id.act_login_part1_container).startAnimation(part1SlideOut);
	            
	            part1SlideOut.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {

			            // Part 2 becomes visible and starts sliding when part 1's slide starts, so
			            // the two move together.
			            findViewById(R.id.act_login_part2_container).setVisibility(View.VISIBLE);
			            findViewById(R.id.act_login_part2_container).startAnimation(part2SlideIn);

					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Part 1 is hidden only after its slide ends; hiding it sooner would cut
						// the animation off.
						findViewById(R.id.act_login_part1_container).setVisibility(View.GONE);
					}
			    });
	        }
	    });
	}

	@Override
	public void onIOException() {
		Utils.ShowConnectionErrorDialog(this, false);
	}

	private void hideErrorMsgAndShowKeyboard () {
		imm.showSoftInput(act_login_phone_number, 0);
		act_login_error_notification_part1.setVisibility(View.GONE);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {

		switch(v.getId()){

		case R.id.act_smart_login_driver_title:
            // Example: taps one to four only raise the count; the fifth makes it 5, which is
            // greater than 4, so the mode flips and the count goes back to 0.
            tapCount++;
            if( tapCount > 4){

                tapCount = 0;
                boolean driver_pilot = Utils.isPilotModeON(this);

                // Stores the opposite of the current pilot setting, and the toast reports the new
                // mode.
                StoredData.putBoolean(this, "KEY_DRIVER_PILOT", !driver_pilot);

                if( !driver_pilot){
                    // Starting Pilot move
                    Toast.makeText(this, "Switched to PILOT app", Toast.LENGTH_SHORT).show();
                } else {
                    // Starting Normal move
                    Toast.makeText(this, "Switched to NORMAL app", Toast.LENGTH_SHORT).show();
                }
            }
            break;

		case R.id.act_login_driver_phone_container:
			// Tapping the field or its container clears the part 1 error and brings the keyboard
			// back.
			hideErrorMsgAndShowKeyboard();
			break;

		case R.id.act_login_phone_number:
			hideErrorMsgAndShowKeyboard();
			break;

		case R.id.act_login_terms_and_condition2:
			TermsAndPrivacyActivity.StartNew(this);
			break;

		case R.id.act_login_login_button:

			/* Hiding keyboard */
			imm.hideSoftInputFromWindow(act_login_phone_number.getWindowToken(), 0);

			driverPhoneNumber = act_login_phone_number.getText().toString();

			// Only 10-digit numbers whose first digit is 2 to 9 get past this check. Example:
			// "5551234567" passes, while "15551234567" matches the pattern but fails the length
			// test.
			if( !isValidPhoneNumber(driverPhoneNumber) || driverPhoneNumber.length() != 10){
				
				showErrorNotificationPart1(getAppropriateErrorMsg(driverPhoneNumber));
				
			} else { // Else for valid phone number
				
				
				// After three failed code requests, a valid number is no longer sent and the press
				// does nothing.
				if( numberOfTimesWrongPhoneNumberEntered < 3){
					
					
					// Once a code is stored (set in onResume), the button checks the connection
					// and logs in; otherwise it asks the server to send a code.
					if (activationCodeReceived) {
						checkIfDriverHasBeenDisconnected();
					} else getTokenForDriver(driverPhoneNumber);
					
					
				}
			}
			break;

		case R.id.act_login_resend_login_code2:

			// Swaps the check mark for the spinner; showResendSuccess or
			// showErrorNotificationPart2 hides the spinner again.
			act_login_resend_success.setVisibility(View.GONE);
			act_login_resend_progress.setVisibility(View.VISIBLE);
			getTokenForDriver(driverPhoneNumber);
			break;
		}
	}


	private void showResendSuccess() {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				act_login_resend_success.setVisibility(View.VISIBLE);
				act_login_resend_progress.setVisibility(View.GONE);
			}
		});
		
	}

	private void getTokenForDriver(String phoneNumber) {

		DriverSendToken driverSendToken = new DriverSendToken(phoneNumber);
		
		driverSendToken.load(new BurritoCallback<Object>(){


			@Override
			public void onMethodOk(Object resultData) {

				// Saves the field value, which equals phoneNumber for both callers, so a later
				// onResume can reuse it.
				SessionDataManager.setPhone(driverPhoneNumber);

				// The first successful request moves to part 2; any later one, such as a resend,
				// only shows the check mark.
				if (!StoredData.getBoolean(SmartLoginActivity.this, "KEY_WAITING_FOR_DRIVER_TOKEN", false)) {
					
					waitForDriverToken();
					
				} else showResendSuccess();

			}

			@Override
			public void onMethodFail(ActionResult actionResult) {


				// A failure while waiting is a resend problem shown in part 2; before that, it
				// counts toward the three-attempt limit in onClick and is shown in part 1.
				if( StoredData.getBoolean(SmartLoginActivity.this, "KEY_WAITING_FOR_DRIVER_TOKEN", false)) {
				
					showErrorNotificationPart2("OOPS! Something went wrong.\n Please contact your restaurant");
				
				} else {

					numberOfTimesWrongPhoneNumberEntered++;
					showErrorNotificationPart1("You need to be signed up.\nPlease contact your restaurant.");
										
				}
				
			}
		});
	}

	private void setupGCM() {

		// Without Play services no id is fetched, and regid stays null.
		if (Utils.checkPlayServices(getApplicationContext())) {

			gcm = GoogleCloudMessaging.getInstance(this);
			regid = Utils.getRegistrationId(getApplicationContext());
			Eat24Logger.d(TAG,"regid found : " + !regid.equals(""));
			// No stored id (an empty string) means the device is not yet registered, so it
			// registers in the background.
			if (regid.equals("")) {
				registerInBackground();
			}
		} else {
			Eat24Logger.i(TAG,"No valid Google Play Services APK found.");
		}

	}

	private void registerInBackground() {
		// gcm.register does network I/O, so it runs in doInBackground rather than on the UI
		// thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					}
					// regid and the stored copy change only on success; on IOException the error
					// is logged and regid keeps its earlier value.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					Eat24Logger.e(TAG, "Device registered");

					// Persist the regID - no need to register again.
					storeRegistrationId(getApplicationContext(), regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
					Eat24Logger.e("TAG", msg);
				}
				return msg;
			}
		}.execute(null, null, null);
	}

	private void storeRegistrationId(Context context, String regId) {
		// Saves the app version from the time of registration next to the id.
		final int appVersion = Utils.getAppVersion(context);
		StoredData.putString(context, "KEY_PUSH_REGID", regId);
		StoredData.putInt(context, "KEY_PUSH_APPVERSION", appVersion);
	}

	private String getPhoneNumberFromDevice() {

		TelephonyManager tMgr =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null or an empty string; both end up as "".
		String mPhoneNumber = tMgr.getLine1Number();
		
		int subStringCheck = 0;
		if (mPhoneNumber != null && !mPhoneNumber.isEmpty()) {
			// Keep only the last 10 digits
			subStringCheck = Math.max(0, mPhoneNumber.length() - 10);
		}
		mPhoneNumber = mPhoneNumber != null ? mPhoneNumber.substring(subStringCheck) : "";

		return mPhoneNumber;
	}

	private String removeOneFromPhoneNumberIfPresent (String phone) {

		String number = "";
		if (phone != null && !phone.isEmpty()) {
			number = phone;
			// Drops only one leading 1. Example: "1555123456" becomes "555123456".
			if (phone.startsWith("1")) {
				number = number.substring(1, number.length());
			}
		}

		return number;
	}

	private void checkIfDriverHasBeenDisconnected(){

		// A stored driver id above 0 means a session was saved before, so the server is asked
		// whether that driver is still connected; with no id, login is tried directly.
		int driver_id = SessionDataManager.getDriverId();

		if(driver_id > 0 ) {

			DriverIsConnected driverIsConnected = new DriverIsConnected(driver_id);

			driverIsConnected.load(new BurritoCallback<Object>(){

				@Override
				public void onMethodOk(Object isConnected) {

					String response;
					try{
                        response = isConnected.toString();
                    } catch (Exception e){

                        e.printStackTrace();
						showErrorNotificationPart1("Oops! There was an issue logging in.\nContact your manager for help.");
                        return;

                    }
                    // Only a reply whose text is exactly "true" leads to login; any other value
                    // shows the login error.
                    if( response == null || !response.equals("true")){

                        showErrorNotificationPart1("Oops! There was an issue logging in.\n"
                                + "Contact your manager for help.");

                    } else {
                        driverLogin();
                    }
				}

				@Override
				public void onMethodFail(ActionResult actionResult) {
					showErrorNotificationPart1("Oops! There was an issue logging in.\nContact your manager for help.");
				}
			});

		} else {
			Eat24Logger.e("SmartLogin", "driver id not found. trying to log in the driver");
			driverLogin();
		}
	}
	private boolean isValidPhoneNumber(String phone) {

		// The first pattern accepts 11 digits that begin with 1, and the second accepts 10 digits
		// that begin with 2 to 9.
		if(phone.matches("^[1]{1}[0-9]{10}$") || phone.matches("^[2-9]{1}[0-9]{9}$"))
			return true;
		else {

			return false;
		}
	}

	/***************************************************************
	 * 
	 * Making driver hit the login endpoint on the backend
	 * 
	 ****************************************************************/
	private void driverLogin() {

		// The phone the code was sent to: the submitted field, or on auto-login the session phone.
		final String phone 				= driverPhoneNumber;
		String token				= StoredData.getString(this, "KEY_LOGIN_CODE");
		String appVersionName   	= Utils.getAppVersionName(this);
		final int restaurant_id   		= SessionDataManager.getRestaurantId();
		
		// Login is not sent unless both a number and a stored code are present; otherwise nothing
		// happens and no error is shown.
		if (!phone.isEmpty() && !token.isEmpty()) {

			DriverLogin driverLogin = new DriverLogin(restaurant_id, phone, token, regid, appVersionName);

			driverLogin.load(new BurritoCallback<DriverData>(){

				@Override
				public void onMethodOk(DriverData driverData) {

					// A reply without a restaurant is treated as a failure, because its name is
					// read below.
					if ( driverData == null || (driverData != null && driverData.getRestaurant() == null) ) {
						showErrorNotificationPart1("Oops! There was an issue logging in.\nContact your manager for help.");
					}
					else {
						SessionDataManager.setDriverId(driverData.getId());
						SessionDataManager.setDriverName(driverData.getName());
						SessionDataManager.setPhone(phone);
						SessionDataManager.setRestaurantName(driverData.getRestaurant().getRestaurantName());
						// Saving the auto-login flag lets the next onResume log in without a
						// button press, as long as a code is still stored.
						StoredData.putBoolean(SmartLoginActivity.this, "KEY_AUTO_LOGIN", true);

						LocationServicesTracker.logLocationServiceStatus(SmartLoginActivity.this);

						if( Utils.isPilotModeON(SmartLoginActivity.this)){
						    Eat24Service.getInstance().startLocation();
                        }

						// The orders screen opens only after this second request finishes,
						// whatever its result.
						shouldAllOrdersTabBeDisplayed(restaurant_id);

					}
				}

				@Override
				public void onMethodFail(ActionResult actionResult) {

					showErrorNotificationPart1("Oops! There was an issue logging in.\nContact your manager for help.");
				}
			});

		}

	}

	private void shouldAllOrdersTabBeDisplayed(int restaurant_id) {
		
		DriverHideAllOrders hideAllOrders = new DriverHideAllOrders(restaurant_id);
		
		hideAllOrders.load(new BurritoCallback<Boolean>(){

			@Override
			public void onMethodOk(Boolean resultData) {

				// Only an explicit true hides the All Orders tab; false, null or a failed request
				// all store false. The orders screen then opens and this activity finishes.
				if (resultData != null && resultData.equals(true)) {
					StoredData.putBoolean(SmartLoginActivity.this, "KEY_HIDE_ALL_ORDERS_TAB", true);
				} else {
					StoredData.putBoolean(SmartLoginActivity.this, "KEY_HIDE_ALL_ORDERS_TAB", false);
				}
				OrdersMonitorActivity.StartNew(SmartLoginActivity.this);
				SmartLoginActivity.this.finish();
			}

			@Override
			public void onMethodFail(ActionResult actionResult) {
				StoredData.putBoolean(SmartLoginActivity.this, "KEY_HIDE_ALL_ORDERS_TAB", false);
				OrdersMonitorActivity.StartNew(SmartLoginActivity.this);
				SmartLoginActivity.this.finish();
			}
		});

	}

	private String getAppropriateErrorMsg(String phoneNumber) {

		if( phoneNumber.length() > 10
			|| phoneNumber.length() < 10 && phoneNumber.length() >1
				|| phoneNumber.length() < 10 && phoneNumber.length() == 0
					|| phoneNumber.charAt(0) == '1' && phoneNumber.length() == 10){
		}

		// Every invalid number gets this same message, whatever its length or first digit.
		return "Oops! Make sure you entered\nthe correct phone number.";
	}

	/**************************************************************
	 * 
	 * Static Methods
	 * 
	 * *************************************************************/

	public static void StartNew(Context context){
		Intent intent=new Intent(context,SmartLoginActivity.class);
		// Starts the login screen as the only activity in a new task, so Back cannot return to
		// earlier screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

}
