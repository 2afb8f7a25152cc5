package com.download.library;

/**
 * Generated resource id; it must match the compiled resource table.
 */
public final class R$xml {
	public static final int file_provider_paths = 2132017154;
}
