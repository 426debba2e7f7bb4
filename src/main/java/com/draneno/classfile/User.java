package com.draneno.classfile;

/**
 * The logged-in user. Every field starts as "" because callers call equals() on a fresh User.
 */
public class User {
	public String token = "";
	public String user_info_id = "";
	public String display_name = "";
	public String user_no = "";
	public String first_name = "";
	public String last_name = "";
	public String is_mobile_verified = "";
	public String profile_pic = "";
	public String status = "";
	public String lang = "";
	public String region = "";
	public String home_country = "";
	public String country_code = "";
	public String email = "";
	public String mobile = "";
	public String staff_id = "";
	public String is_working = "";
	public String mcc = "";
	public String full_proxy_mcc = "";
}
