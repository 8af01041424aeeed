package com.melsanor.markupbean;

import java.io.IOException;

/** A markup file or entity record that cannot be read. */
public class MarkupIOException extends IOException {
	/**
	 * Thrown by the markup reader for a wrong start or end mark, version, count, truncated file or
	 * record; being an IOException, catching IOException catches it too.
	 */
	public MarkupIOException(String message) {
		super(message);
	}
}
