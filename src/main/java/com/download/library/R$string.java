package com.download.library;

/**
 * Generated resource id; it must match the compiled resource table.
 */
public final class R$string {
	public static final int app_name = 2131820609;
}
