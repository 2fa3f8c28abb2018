/*
 * Mutable holder for one purchase's type, order ID, amount and product name, handed back to the
 * listener when payment succeeds.
 */
package com.brimeza.payment;

public class Prop {
	public int buyType;
	public String order;
	public int moneyPay;
	public String product;
	
	
	public Prop(int buyType, String order, int moneyPay, String product){
		this.buyType = buyType;
		this.order = order;
		this.moneyPay = moneyPay;
		this.product = product;
		
	}
}
