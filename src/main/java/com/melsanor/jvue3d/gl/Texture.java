package com.melsanor.jvue3d.gl;

import java.nio.Buffer;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

/**
 * Represents an OpenGL texture to be used to map images on object faces
 */
class Texture {
    /**
     * Each texture holds its own GLU instance, which is used only for building mipmaps.
     */
    private GLU glu = new GLU();

    /** RGB texture */
    public static final int TYPE_RGB = 0;

    /** RGBA texture */
    public static final int TYPE_RGBA = 1;

    /** The type of the texture (RGB or RGBA) */
    private int type;

    /** The pixel data */
    private Buffer pixels;

    /** The width of the texture image, expressed in power of two. */
    private int width;

    /** The height of the texture image, expressed in power of two. */
    private int height;

    /** The actual width of the texture image */
    private int scaledWidth;

    /** The actual height of the texture image */
    private int scaledHeight;

    /** The OpenGL texture ID */
    private int textureId = 0;

    /**
     * Creates a new texture
     *
     * @param pixels a buffer containing the pixels' data
     * @param imgWidth the width of the image expressed in power of two
     * @param imgHeight the height of the image expressed in power of two
     * @param type the type of the texture (RGB or RGBA)
     */
    public Texture(Buffer pixels, int imgWidth, int imgHeight, int type) {
        // The buffer is kept by reference and is read when uploadTexture runs, so its position
        // must be at the start of the data.
        this.pixels = pixels;
        this.width = imgWidth;
        this.height = imgHeight;
        this.type = type;
        // Until the setters are called, the scaled size equals the padded size.
        this.scaledWidth = imgWidth;
        this.scaledHeight = imgHeight;
    }

    /**
     * The type of the texture (RGB or RGBA)
     *
     * @return int
     */
    public int getType() {
        return type;
    }

    /**
     * The height of the texture image, expressed as a power of two.
     *
     * @return int
     */
    public int getHeight() {
        return height;
    }

    /**
     * The width of the texture image, expressed as a power of two.
     *
     * @return int
     */
    public int getWidth() {
        return width;
    }

    /**
     * The width of the actual texture image
     *
     * @return int
     */
    public int getScaledWidth() {
        return scaledWidth;
    }

    /**
     * The height of the actual texture image
     *
     * @return int
     */
    public int getScaledHeight() {
        return scaledHeight;
    }

    void setScaledWidth(int scaledWidth) {
        this.scaledWidth = scaledWidth;
    }

    void setScaledHeight(int scaledHeight) {
        this.scaledHeight = scaledHeight;
    }

    /**
     * The pixels' data
     *
     * @return Buffer
     */
    public Buffer getPixels() {
        return pixels;
    }

    /**
     * The OpenGL texture ID for this texture.
     *
     * @return int
     */
    public int getTextureId() {
        return textureId;
    }

    /**
     * Creates and upload the texture to GPU memory
     *
     * @param gl the OpenGL context
     * @param needsMipmapping if true, requests a mipmapped texture otherwise a standard one
     */
    public int uploadTexture(GL gl, boolean needsMipmapping) {
        // Create a texture so that OpenGL can reference it.
        if (textureId == 0) {
            // The name is generated only once, so calling this again re-uploads into the same
            // texture object.
            int arr[] = new int[1];
            gl.glGenTextures(1, arr, 0);
            textureId = arr[0];
        }

        // request one byte alignment
        gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);

        // Activate the texture with its corresponding Id.
        gl.glBindTexture(GL.GL_TEXTURE_2D, textureId);
        if (needsMipmapping) {
            switch (type) {
                case TYPE_RGB:
                    // The mipmap path requests the sized internal format RGB8, while the plain
                    // path uses unsized RGB.
                    glu.gluBuild2DMipmaps(GL.GL_TEXTURE_2D, GL.GL_RGB8, width, height,
                            GL.GL_RGB, GL.GL_UNSIGNED_BYTE, pixels);
                    break;
                case TYPE_RGBA:
                    glu.gluBuild2DMipmaps(GL.GL_TEXTURE_2D, GL.GL_RGBA, width,
                            height, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pixels);
                    break;
                default:
                    throw new RuntimeException("Unknown texture type: " + type);
            }

            // Select a filtering mode
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER,
                    GL.GL_LINEAR);
            // This minification filter samples the mipmap levels built above, so it is used only
            // in this branch.
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER,
                    GL.GL_LINEAR_MIPMAP_NEAREST);
            // MODULATE multiplies the texel by the current color and lighting.
            gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);

        } else {

            // Select no mip-mapping
            switch (type) {
                case TYPE_RGB:
                    gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGB, width, height,
                            0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, pixels);
                    break;
                case TYPE_RGBA:
                    gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, width,
                            height, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pixels);
                    break;
                default:
                    throw new RuntimeException("Unknown texture type: " + type);
            }

            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER,
                    GL.GL_LINEAR);
            // No mipmaps exist in this branch, so any mipmap minification filter would leave the
            // texture incomplete.
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER,
                    GL.GL_LINEAR);
            gl.glTexEnvf(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
        }

        return textureId;
    }
}
