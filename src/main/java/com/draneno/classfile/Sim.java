package com.draneno.classfile;

/**
 * One SIM slot of the device's info JSON (sim1/sim2). signal is in dBm.
 */
public class Sim {
	public String imsi = "";
	public String plmn = "";
	public int signal;
	public int lac;
	public int ci;
	public int psc;
	public int netMode;

	public Sim() {
	}

	public Sim(String imsi, String plmn, int signal, int lac, int ci, int psc, int netMode) {
		this.imsi = imsi;
		this.plmn = plmn;
		this.signal = signal;
		this.lac = lac;
		this.ci = ci;
		this.psc = psc;
		this.netMode = netMode;
	}

	public int getSignal() {
		return signal;
	}
}
