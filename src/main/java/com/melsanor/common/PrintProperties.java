package com.melsanor.common;

import java.io.Serializable;

/**
 * The settings of a print job: its options and paper margins.
 */
public class PrintProperties implements Serializable {
	private static final long serialVersionUID = 1L;

	private PrintOptions options = new PrintOptions();
	private PrintMargins margins = new PrintMargins();

	public PrintProperties() {
	}

	/** A copy with its own options; the margins, which do not change, are shared. */
	public PrintProperties(PrintProperties properties) {
		options = new PrintOptions(properties.options);
		margins = properties.margins;
	}

	public PrintOptions getOptions() {
		return options;
	}

	public void setOptions(PrintOptions options) {
		this.options = options;
	}

	public PrintMargins getMargins() {
		return margins;
	}

	/**
	 * Margins are immutable, so replacing them here is the only way to change a job's margins;
	 * copies that shared the old object keep it.
	 */
	public void setMargins(PrintMargins margins) {
		this.margins = margins;
	}
}
