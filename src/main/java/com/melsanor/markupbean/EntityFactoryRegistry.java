package com.melsanor.markupbean;

/** The class the application registered to make entities of its own. */
class EntityFactoryRegistry {
	/**
	 * Static: one factory class serves every bean in the process, and the last call to
	 * setFactoryClass wins.
	 */
	private static Class s_factory;

	static void setFactoryClass(Class factory) {
		s_factory = factory;
	}
}
