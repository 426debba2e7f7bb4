package com.draneno.classfile;

/**
 * The device's info JSON. A device counts as connected when getDeviceId() is not null, so the
 * no-argument form leaves deviceId (and deviceSN) null; it gives empty SIMs so that
 * getSim1().getSignal() still works.
 */
public class NewDeviceData {
	public String deviceSN;
	public String deviceId;
	public int unixTime;
	public String ip;
	public String mac;
	public Sim sim1 = new Sim();
	public Sim sim2 = new Sim();
	public int pow;
	public int charge;
	public int netStatus;
	public int hotPoint;
	public int adb;
	public int hotAmount;
	public int netBrock;

	public NewDeviceData() {
	}

	public NewDeviceData(String deviceSN, String deviceId, int unixTime, String ip, String mac, Sim sim1,
			Sim sim2, int pow, int charge, int netStatus, int hotPoint, int adb, int hotAmount, int netBrock) {
		this.deviceSN = deviceSN;
		this.deviceId = deviceId;
		this.unixTime = unixTime;
		this.ip = ip;
		this.mac = mac;
		this.sim1 = sim1;
		this.sim2 = sim2;
		this.pow = pow;
		this.charge = charge;
		this.netStatus = netStatus;
		this.hotPoint = hotPoint;
		this.adb = adb;
		this.hotAmount = hotAmount;
		this.netBrock = netBrock;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getPow() {
		return pow;
	}

	public Sim getSim1() {
		return sim1;
	}

	public int getHotAmount() {
		return hotAmount;
	}
}
