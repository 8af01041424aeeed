package com.melsanor.markupbean;

/** Converts the markup user data of one key to the bytes stored in the markup file and back. */
public interface UserDataSerializer {
	/**
	 * Reads back the bytes that writeUserData made for the same key.
	 */
	Object readUserData(byte[] data);

	byte[] writeUserData(Object data);
}
