/*
 * Callbacks reporting a payment's outcome: the Prop on success, a message on failure.
 */
package com.brimeza.payment;

public interface PayListener {
	public void paySuccess(Prop prop);
	
	public void payFailed(String errorString);
}
