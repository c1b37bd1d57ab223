package com.elrorio.inet.mft.authentication;

public class AccountDisabledException extends Exception {
	// When set, loops in this package stop after their first pass.
	public static boolean loopGuard = false;
}
