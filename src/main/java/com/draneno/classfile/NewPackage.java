/*
 * Plain holder for one purchasable package. The constructor copies its nine Strings unchanged into
 * the same-named fields, so cost stays as cent text and remark stays as unparsed JSON until a
 * caller reads them.
 */
package com.draneno.classfile;

/**
 * One entry of product_list. cost is in cents; remark is JSON-array text of {name,url} items.
 */
public class NewPackage {
	public String package_id;
	public String currency;
	public String cost;
	public String cycle_time_type;
	public String cycle_time;
	public String data;
	public String time_zone;
	public String package_name;
	public String remark;

	public NewPackage(String package_id, String currency, String cost, String cycle_time_type,
			String cycle_time, String data, String time_zone, String package_name,
			String remark) {
		this.package_id = package_id;
		this.currency = currency;
		this.cost = cost;
		this.cycle_time_type = cycle_time_type;
		this.cycle_time = cycle_time;
		this.data = data;
		this.time_zone = time_zone;
		this.package_name = package_name;
		this.remark = remark;
	}
}
