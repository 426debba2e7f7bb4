package com.draneno.classfile;

/**
 * One entry of device_list. create_dt is "yyyy-MM-dd HH:mm:ss"; devices that are only connected
 * or recent are built with "" as id and date and the serial number as name.
 */
public class Device {
	public String user_device_id;
	public String device_sn;
	public String device_name;
	public String create_dt;

	public Device(String user_device_id, String device_sn, String device_name, String create_dt) {
		this.user_device_id = user_device_id;
		this.device_sn = device_sn;
		this.device_name = device_name;
		this.create_dt = create_dt;
	}
}
