package com.download.library;

/**
 * Generated resource id; it must match the compiled resource table.
 */
public final class R$drawable {
	public static final int ic_launcher = 2131230854;
}
