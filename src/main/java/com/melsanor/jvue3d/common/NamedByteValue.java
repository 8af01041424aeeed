package com.melsanor.jvue3d.common;

/**
 * Container class for a named byte value.
 * 
 */
class NamedByteValue {

	/**
	 * The entity definition that contains this object.
	 */
	private final EntityDefinition owner;

	/**
	 * The name of the value.
	 */
	private String name;

	/**
	 * The type of the value.
	 */
	private byte type;

	/**
	 * Constructor: simply stores relevant parameter values.
	 * 
	 * @param ent
	 *            - The entity definition object that owns this object.
	 * @param name
	 *            - The name of this object.
	 * @param type
	 *            - The type of this object.
	 */
	NamedByteValue(EntityDefinition ent, String name, byte type) {
		// The owner is fixed for this object's life; name and type have no setters.
		this.owner = ent;
		this.name = name;
		// The byte is stored as given; no range of valid types is checked here.
		this.type = type;
	} // end of NamedByteValue(EntityDefinition, String, byte)

	/**
	 * Accessor for the name of this object.
	 * 
	 * @return The name of this object.
	 */
	String getName() {
		return name;
	} // end of getName()

	/**
	 * Accessor for the type of this value.
	 * 
	 * @return The type of this value.
	 */
	byte getType() {
		return type;
	} // end of getType()
} // end of NamedByteValue
