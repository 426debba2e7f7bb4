/*
 * Holds one roaming-plan subscription as received, with the plan's name and detail in _eng and
 * _cht variants. Every value, including counts, prices and dates, is a public String that callers
 * read directly.
 */
package com.draneno.classfile;

/**
 * One entry of subscription_list. price is a decimal string; effective_end_dt is "yyyy-MM-dd".
 * All 22 parameters are Strings, so pass them in declared order.
 */
public class Subscription {
	public String roaming_plan_subscribe_record_id;
	public String roaming_plan_id;
	public String invoice_id;
	public String effective_start_dt;
	public String effective_end_dt;
	public String activate_dt;
	public String start_date;
	public String end_date;
	/**
	 * Both data counts stay as text. Nothing here parses them or checks the used count against the
	 * total.
	 */
	public String data_used;
	public String data_total;
	public String device_sn;
	public String create_dt;
	public String plan_name_eng;
	public String plan_name_cht;
	public String plan_detail_eng;
	public String plan_detail_cht;
	public String price;
	public String currency;
	public String package_id;
	public String effective_month;
	public String status;
	public String lastupdate_dt;

	/**
	 * Assigns each argument to the field of the same name without checks, so null or empty values
	 * pass through unchanged.
	 */
	public Subscription(String roaming_plan_subscribe_record_id, String roaming_plan_id, String invoice_id, String effective_start_dt,
			String effective_end_dt, String activate_dt, String start_date, String end_date,
			String data_used, String data_total, String device_sn, String create_dt,
			String plan_name_eng, String plan_name_cht, String plan_detail_eng, String plan_detail_cht,
			String price, String currency, String package_id, String effective_month,
			String status, String lastupdate_dt) {
		this.roaming_plan_subscribe_record_id = roaming_plan_subscribe_record_id;
		this.roaming_plan_id = roaming_plan_id;
		this.invoice_id = invoice_id;
		this.effective_start_dt = effective_start_dt;
		this.effective_end_dt = effective_end_dt;
		this.activate_dt = activate_dt;
		this.start_date = start_date;
		this.end_date = end_date;
		this.data_used = data_used;
		this.data_total = data_total;
		this.device_sn = device_sn;
		this.create_dt = create_dt;
		this.plan_name_eng = plan_name_eng;
		this.plan_name_cht = plan_name_cht;
		this.plan_detail_eng = plan_detail_eng;
		this.plan_detail_cht = plan_detail_cht;
		this.price = price;
		this.currency = currency;
		this.package_id = package_id;
		this.effective_month = effective_month;
		this.status = status;
		this.lastupdate_dt = lastupdate_dt;
	}
}
