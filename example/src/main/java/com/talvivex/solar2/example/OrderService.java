/*
 * Prices an order as quantity times unitPrice and marks it shipped, writing both results back into
 * the caller's map so later steps can read them.
 */
package com.talvivex.solar2.example;

import java.util.Map;

/** The example's business bean: the process's service tasks call it. */
public class OrderService {

	public int price(Map<String, Object> order) {
		// For example 3 × 500 gives 1500; a missing key fails on unboxing.
		int amount = (Integer) order.get("quantity") * (Integer) order.get("unitPrice");
		order.put("amount", amount);
		System.out.println("  PRICE   order " + order.get("id") + ": " + amount);
		return amount;
	}

	public void ship(Map<String, Object> order) {
		order.put("status", "SHIPPED");
		System.out.println("  SHIP    order " + order.get("id"));
	}
}
