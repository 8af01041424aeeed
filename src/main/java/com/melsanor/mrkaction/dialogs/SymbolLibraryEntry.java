package com.melsanor.mrkaction.dialogs;

import com.melsanor.core.Property;

/**
 * A symbol library as the server lists it: a "SymbolLibrary" Property (value: its name) with
 * "Description", "Author", "Keywords" and one "Symbol" child per symbol (its "Name": the file).
 */
class SymbolLibraryEntry {
	private final Property library;

	SymbolLibraryEntry(Property library) {
		this.library = library;
	}

	Property[] getSymbols() {
		return library.getChildrenWithName("Symbol");
	}

	/** The file names of the symbols. */
	String[] getSymbolNames() {
		Property[] symbols = getSymbols();
		String[] names = new String[symbols.length];
		for (int i = 0; i < names.length; i++)
			names[i] = symbols[i].getSinglePropertyValue("Name");
		return names;
	}

	/** The value of the library field (Description, Author, Keywords), "" when none. */
	String getInfo(String field) {
		String value = library.getSinglePropertyValue(field);
		return value != null ? value : "";
	}

	/**
	 * The list shows the library's name, which is the Property value.
	 */
	public String toString() {
		return library.getValue();
	}
}
