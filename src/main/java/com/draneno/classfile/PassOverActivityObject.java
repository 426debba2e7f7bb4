package com.draneno.classfile;

/**
 * Hands an object to another activity through AppManager.POAO; only id travels in the Intent.
 */
public class PassOverActivityObject {
	public String id;
	public Object object;

	public PassOverActivityObject(String id, Object object) {
		this.id = id;
		this.object = object;
	}
}
