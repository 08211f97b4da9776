package com.tencent.bugly.bugly_crash;

/**
 * Holds no members and cannot be instantiated.
 */
public final class R_2 {
	/** Don't let anyone instantiate us. */
	private R_2() {
	}
}
