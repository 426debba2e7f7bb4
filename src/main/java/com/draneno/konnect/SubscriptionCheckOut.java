/*
 * Shows a checkout screen for one package and takes the user through payment. The package comes
 * from the AppManager.POAO entry whose id matches the "id" extra. The terms rows come from the
 * package's remark JSON. The quantity lives in the shared field number. Pay needs the terms box
 * ticked, then sends a PrepareForPayment request. If its reply says to skip PayPal,
 * completePaymentForRetailCustomer.php is called; otherwise PayPal's PaymentActivity runs and its
 * confirmation goes to completePaymentV2.php. A timeout on either call, or on
 * activateInvoicePackageToDevice.php itself, sends an activateInvoicePackageToDevice.php request.
 * Success shows a dialog that sets result 2000 and finishes. PayPalService runs from onCreate
 * until onDestroy.
 */
package com.draneno.konnect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.draneno.adapter.SubscriptionCheckOutAdapter;
import com.draneno.api.CompletePaymentForRetailCustomer;
import com.draneno.api.HttpRequests;
import com.draneno.api.HttpServiceListener;
import com.draneno.api.PrepareForPayment;
import com.draneno.classfile.NewPackage;
import com.draneno.classfile.Subscription;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionCheckOut extends NoMenuBaseActivity implements
		HttpServiceListener.OnHttpErrorListener, PrepareForPayment.PrepareForPaymentCallBack, CompletePaymentForRetailCustomer.CompletePaymentForRetailCustomerCallBack, SubscriptionCheckOutAdapter.SubscriptionCheckOutAdapterCallBack {

	/**
	 * One configuration object is given both to PayPalService when it starts and to each
	 * PaymentActivity intent, so the two always use the same environment and client id.
	 */
	private static PayPalConfiguration config = new PayPalConfiguration()

			.environment("live")

			.clientId("YOUR_PAYPAL_CLIENT_ID");

	ListView lv;

	TextView total;

	SubscriptionCheckOutAdapter adapter;

	String device_sn;

	String id;

    /**
     * Set only when the cost formats to 9999.99. It stops the quantity buttons from being wired
     * and shows the Free label as the total.
     */
    boolean is_free = false;

    /**
     * Quantity sent as "qty" in the prepare request. It starts at 1, and the sub handler never
     * takes it below 1.
     */
    int number = 1;

	/**
	 * Resolved in onCreate and read without null checks afterwards, so the "id" extra must match a
	 * POAO entry.
	 */
	NewPackage product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		// The launching intent must carry extras, because getExtras() is used directly. A missing
		// serial becomes "".
		device_sn = extras.getString("device_sn", "");

		id = extras.getString("id");

		// The loop does not break, so if several entries share the id, the last one wins.
		for (int i = 0; i < AppManager.POAO.size(); i++) {

			if (AppManager.POAO.get(i).id.equals(id)) {

				product = (NewPackage) AppManager.POAO.get(i).object;

			}

		}

		title_bar.setText(R.string.Check_Out);

		BaseLayout.setBackgroundColor(0xffd2d6d8);

		final TextView header = AppManager.setTextView(context, 0, 12.5, 100, 8, 20, Gravity.CENTER, BaseLayout);

		header.setBackgroundResource(R.drawable.cornered_gradient);

		final TextView packageName = AppManager.setTextView(context, 5, 12.5,
				70, 8, 20, Gravity.CENTER_VERTICAL | Gravity.LEFT, BaseLayout);

		packageName.setText(product.package_name);

		final TextView price = AppManager.setTextView(context, 75, 12.5, 20, 8,
				20, Gravity.CENTER_VERTICAL | Gravity.RIGHT, BaseLayout);

		try {
			// The cost is a string in cents, for example "1999" becomes 19.99 and shows as
			// "$19.99". A non-numeric cost throws NumberFormatException, which the catch turns
			// into a bare "$".
			price.setText("$"+String.format("%.2f", Double.valueOf(product.cost)/100));

			// a cost of 9999.99 marks a free package
			if (String.format("%.2f", Double.valueOf(product.cost)/100).equals("9999.99")) {

				// For example, a cost of "999999" divided by 100 gives 9999.99, which matches the
				// marker.
				price.setText(getString(R.string.Free));

				is_free = true;
			}

		}catch (Exception e){

			price.setText("$");
		}

		final ScrollView sv = AppManager.setScrollView(context, 0, 22, 100, 63,
				BaseLayout);

		LinearLayout layout = new LinearLayout(context);

		sv.addView(layout);

		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		layout.setOrientation(LinearLayout.VERTICAL);

		JSONArray ja = new JSONArray();

		try{

			// The remark must be a JSON array of objects with "name" and "url". If parsing fails,
			// ja stays empty and no terms rows are added.
			ja = new JSONArray(product.remark);
		}catch(JSONException e){

			e.printStackTrace();
		}

		for (int i = 0; i < ja.length(); i++) {

			final JSONObject jo;

			RelativeLayout rl = new RelativeLayout(context);

			// Each terms row is one tenth of the screen height tall.
			rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppManager.screenSize.getScreenSizeY()/10));

			TextView tv = AppManager.setTextView(context, 0, 0.5, 100, 9,
					10, Gravity.CENTER, rl);

			tv.setBackgroundColor(Color.WHITE);

			try {

				jo = (JSONObject) ja.get(i);

				TextView title = AppManager.setTextView(context, 5, 0.5, 70, 9,
						18, Gravity.CENTER_VERTICAL | Gravity.LEFT, rl);

				title.setText(jo.optString("name"));

				Log.i("", "SubscriptionCheckOut.name=" + jo.optString("name"));

				TextView btn = AppManager.setTextView(context, 78, 3, 16, 4,
						18, Gravity.CENTER, rl);

				btn.setText(R.string.View);

				btn.setTextColor(Color.WHITE);

				btn.setBackgroundColor(getResources().getColor(R.color.meun_bar));

				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context, WebviewActivity.class);

						// Only the relative path goes here; WebviewActivity puts
						// AppManager.getHost() in front of it.
						intent.putExtra("url", "/terms/" + jo.optString("url"));

						intent.putExtra("title", jo.optString("name"));

						startActivity(intent);

					}
				});

				layout.addView(rl);

			} catch (JSONException e) {
			}
		}

		/**TERMS*/

		final RelativeLayout rl = new RelativeLayout(context);

		rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				AppManager.screenSize.getScreenSizeY() / 12));

		final TextView terms = AppManager.setTextView(context, 5, 0, 70, -1,
				16, Gravity.CENTER_VERTICAL | Gravity.LEFT, rl);

		terms.setText(R.string.I_agree_to_the_terms_and_condition);

		final CheckBox checkbox = new CheckBox(context);

		rl.addView(checkbox);

		// The checkbox is 16% of the screen width and sits at 78%, which lines it up with the View
		// buttons placed at x 78, width 16.
		int width = AppManager.screenSize.getScreenSizeX() * 16 / 100;

		checkbox.setLayoutParams(new RelativeLayout.LayoutParams(
				width, RelativeLayout.LayoutParams.MATCH_PARENT));

		checkbox.setX(AppManager.screenSize.getScreenSizeX() * 78 / 100);

		checkbox.setY(0);

		checkbox.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		layout.addView(rl);

		/**QTY*/

		final RelativeLayout rl2 = new RelativeLayout(context);

		rl2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (AppManager.screenSize.getScreenSizeY() * 0.1)));

		AppManager.setTextView(context, 5, 0, 10, 10,
				18, Gravity.CENTER_VERTICAL | Gravity.LEFT, rl2).setText(R.string.Qty_c);

		final TextView qty_no = AppManager.setTextView(context, 15, 2.5, 14, 5, 16, Gravity.CENTER, rl2);

		qty_no.setText(""+number);

		qty_no.setBackgroundColor(Color.WHITE);

		final ImageView add = AppManager.setImageView(context, 33, 2, 8.9, 6,
				ImageView.ScaleType.FIT_CENTER, rl2);

		add.setImageResource(R.drawable.btn_addqty);

		final ImageView sub = AppManager.setImageView(context, 42, 2, 8.9, 6,
				ImageView.ScaleType.FIT_CENTER, rl2);

		sub.setImageResource(R.drawable.btn_subqty);

		final TextView Total_price = AppManager.setTextView(context, 60, 0, 34, 10,
				20, Gravity.CENTER_VERTICAL | Gravity.RIGHT, rl2);

		// Opening total for number 1, for example "$19.99" for a cost of 1999. The free branch
		// below replaces it.
		Total_price.setText("$"+String.format("%.2f", (number * Double.valueOf(product.cost)/100)));

        // A free package gets no click handlers, so number stays 1 for the prepare request.
        if (!is_free) {

            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    number++;
                    // The total is recomputed from cents each time, for example 3 × 1999 / 100
                    // shows "$59.97".
                    Total_price.setText("$" + String.format("%.2f", (number * Double.valueOf(product.cost) / 100)));
                    qty_no.setText("" + number);
                }
            });

            sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Keeps the quantity at least 1.
                    if (number == 1) return;
                    number--;
                    Total_price.setText("$" + String.format("%.2f", (number * Double.valueOf(product.cost) / 100)));
                    qty_no.setText("" + number);
                }
            });
        }else{

            Total_price.setText(getString(R.string.Free));
        }

		layout.addView(rl2);

		final TextView pay = AppManager.setTextView(context, 67, 86, 28, 5,
				20, Gravity.CENTER, BaseLayout);

		pay.setBackgroundColor(getResources()
				.getColor(R.color.meun_bar));

		pay.setTextColor(Color.WHITE);

		pay.setText(R.string.Pay);

		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without the tick, the view scrolls to the bottom, where the terms row is, and
				// its text turns red.
				if (checkbox.isChecked()) {

					// The progress bar is hidden again by onPrepareForPaymentCallBack or by
					// onError.
					showProgressBar();

					requestPrepareForPayment(device_sn);

				} else {

					sv.fullScroll(View.FOCUS_DOWN);

					terms.setTextColor(Color.RED);

					toast(getResources().getString(
                            R.string.Please_agree_the_terms_and_condition));

				}
			}

		});

		Intent i = new Intent(this, PayPalService.class);

		i.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

		// The service is stopped in onDestroy.
		startService(i);

	}

	@Override
	public void onDestroy() {

		stopService(new Intent(this, PayPalService.class));

		// Drops the POAO entry this screen read its package from.
		AppManager.RemoveIdFromPOAO(id);

		super.onDestroy();
	}

	/**
	 * Builds the prepare form: lang, region, package_id, qty and device_sn. An exception, such as
	 * a missing AppManager.user, ends the list early, and the request is still sent with the pairs
	 * added so far.
	 */
	public void requestPrepareForPayment(final String serial_number) {

		ArrayList<BasicNameValuePair> o_nv = new ArrayList<BasicNameValuePair>();

		try {

			o_nv.add(new BasicNameValuePair("lang", AppManager.user.lang));

			o_nv.add(new BasicNameValuePair("region", AppManager.user.region));

			o_nv.add(new BasicNameValuePair("package_id", product.package_id));

			o_nv.add(new BasicNameValuePair("qty", "" + number));

			o_nv.add(new BasicNameValuePair("device_sn", serial_number));

		} catch (Exception e) {
		}

        final PrepareForPayment mPrepareForPayment = new PrepareForPayment(context,
				o_nv);

        mPrepareForPayment.setPrepareForPaymentCallBack(this);

        mPrepareForPayment.setOnHttpErrorListener(this);

		// Handler() binds to the calling thread's looper, so makeRequest runs after the current
		// click handling returns.
		new Handler().post(new Runnable() {

			@Override
			public void run() {

				HttpRequests.Requests
						.makeRequest(mPrepareForPayment);

			}
		});
	}

	/**
	 * Pairs the adapter's quantity and product lists by index into
	 * [{"qty":..,"roaming_plan_id":..}]. The product list must be at least as long as the quantity
	 * list.
	 */
	public String getQtyJSONString() {

		JSONArray ja = new JSONArray();

		ArrayList<Subscription> product = adapter.getProductArray();

		ArrayList<Integer> qty = adapter.getQtyArray();

		for (int o = 0; o < qty.size(); o++) {

			JSONObject jo = new JSONObject();

			try {

				jo.put("qty", qty.get(o));

				jo.put("roaming_plan_id", product.get(o).roaming_plan_id);

				ja.put(jo);

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return ja.toString();

	}

	@Override
	public void onSubscriptionCheckOutAdapterCallBack() {

		total.setText(adapter.getTotalText());

	}

	/**
	 * Sends the invoice_no from AppManager.invoice along with the package and device. The api name
	 * "completePaymentForRetailCustomer.php" is one of the names onHttpTimeout retries through
	 * activation.
	 */
	public void requestCompletePaymentForRetailCustomer() {

		ArrayList<BasicNameValuePair> o_nv = new ArrayList<BasicNameValuePair>();

		try {

			o_nv.add(new BasicNameValuePair("lang", AppManager.user.lang));

			o_nv.add(new BasicNameValuePair("region", AppManager.user.region));

			o_nv.add(new BasicNameValuePair("package_id", product.package_id));

			o_nv.add(new BasicNameValuePair("device_sn", device_sn));

			o_nv.add(new BasicNameValuePair("invoice_no",
					AppManager.invoice.invoice_no));

		} catch (Exception e) {
		}

		requestGeneralAPI(context, o_nv, "completePaymentForRetailCustomer.php");

	}

	@Override
	public void onPrepareForPaymentCallBack(String httpResultText) {

		// Defaults to "no", so a reply that cannot be parsed leads to the PayPal path.
		String is_skip_paypal = "no";

		hideProgressBar();

		try {

			// Any exception here is only logged, and processing continues to the skip check.
			AppManager.getJSON(httpResultText);

		} catch (Exception e) {

			e.printStackTrace();
		}

		try{

			JSONObject jo =new JSONObject(httpResultText);

			is_skip_paypal = jo.optString("is_skip_paypal", "no");

		}catch(Exception e){

			e.printStackTrace();
		}

		// Only the exact string "yes" skips PayPal.
		if (is_skip_paypal.equals("yes")) {

			showProgressBar();

			final Runnable r2 = new Runnable() {

				@Override
				public void run() {

					requestCompletePaymentForRetailCustomer();

				}
			};

			runOnUiThread(r2);

		}else {

			// The currency, invoice number and amount are read from AppManager.invoice at this
			// point, after the prepare reply has been handled.
			onBuyPressed(AppManager.invoice.currency,
                    AppManager.invoice.invoice_no,
                    AppManager.invoice.amount);

		}
	}

	public void onBuyPressed(String currency, String invoice_no,
			String package_price) {

		// The amount string goes into BigDecimal as it is; a non-numeric value throws
		// NumberFormatException here. The item description carries the device serial.
		PayPalPayment paypal = new PayPalPayment(new BigDecimal(package_price),
				currency, "NUU Konnect (SN:" + device_sn + ")",
				PayPalPayment.PAYMENT_INTENT_SALE);

		paypal.invoiceNumber(invoice_no);

		Intent intent = new Intent(this, PaymentActivity.class);

		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,
				config);

		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, paypal);

		// Request code 0. onActivityResult does not check the request code, so any result that
		// returns to this activity is treated as the PayPal result.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("", "Paypal.2");

		// Only RESULT_OK with a non-null confirmation leads to a completion request.
		if (resultCode == Activity.RESULT_OK) {

			final PaymentConfirmation confirm = data
					.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

			if (confirm != null) {
				try {

					Log.i("paymentExample", "paymentExample="
							+ confirm.toJSONObject().toString(4));

					// The confirmation JSON, indented by 4, is sent as "paypal_return" together
					// with the device serial.
					final String paypal_return = confirm.toJSONObject()
							.toString(4);

					showProgressBar();

					final Runnable r2 = new Runnable() {

						@Override
						public void run() {

							ArrayList<BasicNameValuePair> o_nv = new ArrayList<BasicNameValuePair>();

							try {

								o_nv.add(new BasicNameValuePair("paypal_return",
										paypal_return));

								o_nv.add(new BasicNameValuePair("device_sn",
										device_sn));

								Log.i("paymentExample", "paymentExample.device_sn="
										+ device_sn);

							} catch (Exception e) {
							}

							// A timeout on this call goes to onHttpTimeout, which asks for
							// activation of the invoice package.
							requestGeneralAPI(context, o_nv,
									"completePaymentV2.php");

						}
					};

					runOnUiThread(r2);

				} catch (JSONException e) {
					Log.e("paymentExample",
							"an extremely unlikely failure occurred: ", e);
				}
			}

		} else if (resultCode == Activity.RESULT_CANCELED) {
			Log.i("paymentExample", "The user canceled.");
		} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
			// A cancel is only logged, while an invalid payment or configuration also shows a long
			// toast.
			Log.i("paymentExample",
					"An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");

			final Runnable r1 = new Runnable() {

				@Override
				public void run() {

					Toast.makeText(
							context,
							getResources().getString(R.string.An_invalid_Payment),
							Toast.LENGTH_LONG).show();

				}
			};

			runOnUiThread(r1);
		}
	}

	@Override
	public boolean onError(String apiName, int errorCode, String description) {

		// Any HTTP error clears the progress bar left by Pay or by a completion request.
		hideProgressBar();

		return false;
	}

	@Override
	public void onGeneralAPICallBack(String httpResultString, String api) {

		try {
			// A reply that AppManager.getJSON cannot handle ends here with the connection-error
			// toast, so the Success dialog is not shown.
			AppManager.getJSON(httpResultString);

		} catch (Exception e) {

			e.printStackTrace();

			// An unreadable reply is no proof of payment, so no Success is shown
			hideProgressBar();
			toast(getResources().getString(R.string.no_internet_connection));
			return;
		}

		hideProgressBar();

		final Runnable r = new Runnable() {
			@Override
			public void run() {

				Messagedialog(
						getResources().getString(
								R.string.Success), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
						// Result code 2000 tells the caller that payment completed before this
						// screen finishes.
						SubscriptionCheckOut.this.setResult(2000);
						finish();
					}
				});
			}
		};

		runOnUiThread(r);

	}

	protected void onDestory() {

		super.onDestroy();

		AppManager.RemoveIdFromPOAO(id);

	}

	@Override
	public void onHttpTimeout(String api) {

		Log.i("", "SubscriptionCheckOut.onHttpTimeout.apiType=" + api);

		// A timeout on any completion call leads to an activation request. Because the activation
		// api is in the list too, each activation timeout sends another activation request.
		if (api.equals("completePaymentV2.php") || api.equals("activateInvoicePackageToDevice.php") || api.equals("completePaymentForRetailCustomer.php")) {

			Log.i("", "SubscriptionCheckOut.onHttpTimeout1");

			// on timeout, ask the server to activate the invoice package directly
			final Runnable r1 = new Runnable() {

				@Override
				public void run() {

					ArrayList<BasicNameValuePair> o_nv = new ArrayList<BasicNameValuePair>();

					try {

						// Uses the same invoice number that the completion calls used, read again
						// from AppManager.invoice.
						o_nv.add(new BasicNameValuePair("invoice_no", AppManager.invoice.invoice_no));

						o_nv.add(new BasicNameValuePair("device_sn", device_sn));

						Log.i("", "SubscriptionCheckOut.onHttpTimeout2");

					} catch (Exception e) {
					}

					requestGeneralAPI(context, o_nv,
							"activateInvoicePackageToDevice.php");

				}
			};

			runOnUiThread(r1);
		}
	}

	@Override
	public void onCompletePaymentForRetailCustomerCallBack(
			String httpResultString) {

		try {

			AppManager.getJSON(httpResultString);

		} catch (Exception e) {

			e.printStackTrace();
			// An unreadable reply is no proof of payment, so no Success is shown
			hideProgressBar();
			toast(getResources().getString(R.string.no_internet_connection));
			return;
		}

		// Same outcome as onGeneralAPICallBack: a readable reply hides the progress bar and shows
		// Success, which returns 2000 and finishes.
		hideProgressBar();

		final Runnable r = new Runnable() {
			@Override
			public void run() {

				Messagedialog(
						getResources().getString(
								R.string.Success), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
						SubscriptionCheckOut.this.setResult(2000);
						finish();
					}
				});
			}
		};

		runOnUiThread(r);
	}
}
