/*
 * Plain holder for one purchased package record: ids, name, begin, end and order times, data
 * amount, amount used and status, all stored as strings exactly as passed to the constructor.
 */
package com.draneno.classfile;

public class Package {
	public String package_id="";
	public String package_name;
	public String device_package_id="";
	public String begin_date="";
	public String end_date="";
	public String order_time="";
	public String data="";
	public String data_used="";
	public String status="";	
	
	public Package(String package_id,String package_name,String device_package_id,String begin_date,String end_date,String order_time,String data,String data_used,String status) {
		super();
		this.package_id=package_id;
		this.package_name=package_name;
		this.device_package_id=device_package_id;
		this.begin_date=begin_date;
		this.end_date=end_date;
		this.order_time=order_time;
		this.data=data;
		this.data_used=data_used;
		this.status=status;
	}
	
	
}
