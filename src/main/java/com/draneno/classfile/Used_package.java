/*
 * Holds one package's usage for display: country, name, dates and order time as strings, with
 * total and used data as ints, read and written through plain getters and setters.
 */
package com.draneno.classfile;

public class Used_package {	
	private String country;
	/**
	 * Kept as an int, as is data; every other field is a string.
	 */
	private int used_data;
	private String end_date;
	private String package_name;

	private int data;
	private String begin_date;
	private String order_time;

	public int getData() {
		return data;
	}
	public void setData(int data) {
		this.data = data;
	}
	public String getBegin_date() {
		return begin_date;
	}
	public void setBegin_date(String begin_date) {
		this.begin_date = begin_date;
	}
	public String getOrder_time() {
		return order_time;
	}
	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}
	public String getCountry() {
		return country;
	}
	public int getUsed_data() {
		return used_data;
	}
	public String getEnd_date() {
		return end_date;
	}
	public String getPackage_name() {
		return package_name;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setUsed_data(int used_data) {
		this.used_data = used_data;
	}
	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}
	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}
	
	
	/**
	 * Short form for callers without the totals and times: data stays 0, and begin_date and
	 * order_time stay null until their setters run.
	 */
	public Used_package(String country, int used_data, String end_date,
			String package_name) {
		super();
		this.country = country;
		this.used_data = used_data;
		this.end_date = end_date;
		this.package_name = package_name;
	}
	
	public Used_package(String country, int used_data, String end_date,
			String package_name,int data,String begin_date,String order_time) {
		super();
		this.country = country;
		this.used_data = used_data;
		this.end_date = end_date;
		this.package_name = package_name;
		this.data = data;
		this.begin_date = begin_date;
		this.order_time = order_time;
	}
	
	
}
