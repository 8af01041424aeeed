/*
 * Holds one parsed background-image entry: its resource file name, alignment keyword and one of
 * four scale-mode constants, plus the texture loaded for it later. The texture stays null until it
 * is set, and isScaled is false only for MODE_NONE.
 */
package com.melsanor.jvue3d.gl;

/**
 * One background image
 */
class BackgroundImage {
	private final BackgroundRenderer owner;

	String fileName;
	String alignment;
	int scaleMode;
	Texture texture;

	static final int MODE_NONE = 0;
	static final int MODE_UNIFORM = 1;
	static final int MODE_UNIFORM_TO_FILL = 2;
	static final int MODE_FILL = 3;

	BackgroundImage(BackgroundRenderer owner, String fileName, String align, int scale) {
		this.owner = owner;
		this.fileName = fileName;
		this.alignment = align;
		this.scaleMode = scale;
	}

	void setTexture(Texture tex) {
		this.texture = tex;
	}

	Texture getTexture() {
		return texture;
	}

	String getFileName() {
		return fileName;
	}

	String getAlignment() {
		return alignment;
	}

	boolean isScaled() {
		return (scaleMode != MODE_NONE);
	}

	int getScaleMode() {
		return scaleMode;
	}

}
