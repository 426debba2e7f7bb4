/*
 * Holds one invoice's values exactly as they were handed over, with no parsing, checking or
 * behaviour of its own. Every field is a public String, so prices, dates, statuses and flags all
 * stay as text, and any reader converts them itself.
 */
package com.draneno.classfile;

/**
 * The invoice_detail block. amount is a plain decimal string; receipent_* is spelled as the JSON
 * keys are. All 26 parameters are Strings, so pass them in declared order.
 */
public class Invoice {
	public String invoice_id;
	public String invoice_no;
	public String user_info_id;
	public String region;
	public String receipent_name;
	public String receipent_contact;
	public String address;
	public String address_change_dt;
	public String delivery_date;
	public String discount_code;
	public String discount_code_id;
	/**
	 * Discount and amount values are kept as text; nothing here turns them into numbers or checks
	 * that they are consistent with each other.
	 */
	public String discount_amount;
	public String currency;
	public String amount;
	public String payment_method;
	public String payment_installment_period;
	public String payment_status;
	public String payment_gateway_ref_no;
	public String payment_gateway_return;
	/**
	 * The timestamp fields are stored as received, and their format is not checked here. Any of
	 * them may be null or empty if the caller passed that.
	 */
	public String create_dt;
	public String payment_success_dt;
	public String payment_fail_dt;
	public String payment_cancel_dt;
	public String lastupdate_dt;
	public String lang;
	public String is_skip_paypal;

	/**
	 * Copies each argument into the field of the same name, with no null checks or trimming. Since
	 * every parameter has the same type, a swapped pair still compiles and lands in the wrong
	 * field without any error.
	 */
	public Invoice(String invoice_id, String invoice_no, String user_info_id, String region,
			String receipent_name, String receipent_contact, String address, String address_change_dt,
			String delivery_date, String discount_code, String discount_code_id, String discount_amount,
			String currency, String amount, String payment_method, String payment_installment_period,
			String payment_status, String payment_gateway_ref_no, String payment_gateway_return, String create_dt,
			String payment_success_dt, String payment_fail_dt, String payment_cancel_dt, String lastupdate_dt,
			String lang, String is_skip_paypal) {
		this.invoice_id = invoice_id;
		this.invoice_no = invoice_no;
		this.user_info_id = user_info_id;
		this.region = region;
		this.receipent_name = receipent_name;
		this.receipent_contact = receipent_contact;
		this.address = address;
		this.address_change_dt = address_change_dt;
		this.delivery_date = delivery_date;
		this.discount_code = discount_code;
		this.discount_code_id = discount_code_id;
		this.discount_amount = discount_amount;
		this.currency = currency;
		this.amount = amount;
		this.payment_method = payment_method;
		this.payment_installment_period = payment_installment_period;
		this.payment_status = payment_status;
		this.payment_gateway_ref_no = payment_gateway_ref_no;
		this.payment_gateway_return = payment_gateway_return;
		this.create_dt = create_dt;
		this.payment_success_dt = payment_success_dt;
		this.payment_fail_dt = payment_fail_dt;
		this.payment_cancel_dt = payment_cancel_dt;
		this.lastupdate_dt = lastupdate_dt;
		this.lang = lang;
		this.is_skip_paypal = is_skip_paypal;
	}
}
