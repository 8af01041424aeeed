package com.melsanor.markupbean;

import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

/** A 3D leader entity that reads its record after the leader header. */
interface Fireable {
	/**
	 * header was already read by the caller; in stands just after it.
	 */
	void readLeader(ConvertedInputStream in, int header) throws IOException;
}
