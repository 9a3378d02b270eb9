/*
 * Stand-in for the bank payment plugin's state holder, a billing service that cannot be had here.
 * init() readies it for the next payment; the stand-in keeps no state.
 */
package com.unionpay.upomp.bypay.util;

public class UPOMP {

	public static void init() {
	}
}
