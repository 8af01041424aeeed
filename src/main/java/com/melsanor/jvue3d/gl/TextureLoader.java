package com.melsanor.jvue3d.gl;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * Creates textures from images.
 */
public class TextureLoader {
    /** Class used to look up resources, resolved on first use */
    static Class loadedClass;

    /**
     * Pads the image to power-of-two dimensions and packs it bottom-row-first into a direct byte
     * buffer as RGB or RGBA bytes.
     */
    public Texture toTexture(BufferedImage image) {
        // 0 packs three bytes per pixel (RGB), 1 packs four with alpha last (RGBA).
        int srcPixelFormat = 0;
        // These are read before the image may be replaced by its scaled copy, and they become the
        // texture's scaled size.
        int textureWidth = image.getWidth();
        int textureHeight = image.getHeight();
        // For example, a 100x64 image becomes 128x64, and a 1x1 image becomes 2x2 because the
        // minimum size is 2.
        int texWidth = nextPowerOfTwo(image.getWidth());
        int texHeight = nextPowerOfTwo(image.getHeight());

        if ((texWidth != image.getWidth()) || (texHeight != image.getHeight())) {
            // The image is resampled to the padded size rather than padded with empty space.
            image = scaleImage(image, texWidth, texHeight);
        }

        // choose the texture type from the presence of an alpha channel
        int texType = Texture.TYPE_RGB;

        // The alpha test runs on the image after scaling, so the byte format follows the resampled
        // image.
        if (image.getColorModel().hasAlpha()) {
            srcPixelFormat = 1;
            texType = Texture.TYPE_RGBA;
        }

        // convert that image into a byte buffer of texture data
        int totalBytes = (image.getWidth() * image.getHeight()) *
            ((srcPixelFormat != 0) ? 4 : 3);
        // The buffer is allocated direct so the GL binding can read it natively.
        ByteBuffer textureBuffer = ByteBuffer.allocateDirect(totalBytes);

        // BufferedImage are top-left to bottom-left and RGB format
        // OpenGL expect the opposite (bottom-left to top-left) and RGB
        for (int y = image.getHeight() - 1; y >= 0; y--)
            for (int x = 0; x < image.getWidth(); x++) {
                // getRGB returns packed ARGB in the default RGB model whatever the image's storage
                // type; 0x80FF2010 gives the bytes FF 20 10 and then 80 when alpha is kept.
                int pixel = image.getRGB(x, y);
                textureBuffer.put((byte) ((pixel >> 16) & 0xFF)); // Red
                textureBuffer.put((byte) ((pixel >> 8) & 0xFF)); // Green
                textureBuffer.put((byte) ((pixel) & 0xFF)); // Blue

                if (srcPixelFormat == 1) {
                    textureBuffer.put((byte) ((pixel >> 24) & 0xFF)); // Alpha
                }
            }

        // The buffer is rewound so that readers start at the first byte and not at the end left by
        // the puts.
        textureBuffer.rewind();

        // Width and height here are the padded powers of two: a 100x64 image gives 128x64 here and
        // 100x64 as the scaled size.
        Texture texture = new Texture(textureBuffer, image.getWidth(),
                image.getHeight(), texType);

        // The texture records the size before scaling, so callers can recover the original
        // dimensions.
        texture.setScaledWidth(textureWidth);
        texture.setScaledHeight(textureHeight);

        return texture;
    }

    public Texture loadTexture(String resourceName) throws IOException {
        BufferedImage image = ImageIO.read(openResource(resourceName));

        // ImageIO.read returns null when no reader recognises the format, and this overload passes
        // that on as a null texture.
        return (image != null) ? toTexture(image) : null;
    }


    public Texture loadTexture(InputStream inputStream)
        throws IOException {
        BufferedImage image = ImageIO.read(inputStream);

        // A null from ImageIO.read is not checked here, so an unreadable stream fails inside
        // toTexture.
        return toTexture(image);
    }


    /**
     * Class.getResourceAsStream resolves a name without a leading slash against this class's
     * package.
     */
    private static InputStream openResource(String resourceName)
        throws IOException {
        // The class is resolved once and kept in the static field.
        if (loadedClass == null) {
            loadedClass = classForName("com.melsanor.jvue3d.gl.TextureLoader");
        }

        // The resource is looked up relative to this class first.
        InputStream is = loadedClass.getResourceAsStream(resourceName);

        // Fall back to reading a file when no resource is found
        if (is == null) {
            // If no resource matches, the name is treated as a file path, and a missing file
            // throws FileNotFoundException.
            return new BufferedInputStream(new FileInputStream(resourceName));
        } else {
            return is;
        }
    }

    private BufferedImage scaleImage(BufferedImage image, int width, int height) {
        AffineTransform transform = new AffineTransform();
        // Dividing as doubles keeps the fraction: 128/100 is 1.28, where integer division would
        // give 1.
        double scaleX = width / (double) image.getWidth();
        double scaleY = height / (double) image.getHeight();
        // The scale factors stretch the image exactly to the target size, so the aspect ratio may
        // change.
        transform.scale(scaleX, scaleY);

        AffineTransformOp op = new AffineTransformOp(transform,
                AffineTransformOp.TYPE_BILINEAR);
        // With a null destination the op creates a new image and leaves the source untouched.
        BufferedImage scaledImage = op.filter(image, null);

        return scaledImage;
    }

    /**
     * Returns the smallest power of two, at least 2, not less than the number.
     */
    private int nextPowerOfTwo(int number) {
        // Starting at 2 makes 0, 1 and negative numbers all yield 2.
        int result = 2;

        // This loop would never end for a number above 2^30, because the shift overflows.
        while (result < number) {
            result <<= 1;
        }

        return result;
    }

    /**
     * Class.forName() that does not throw a ClassNotFoundException
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // The checked exception is turned into an Error, so callers need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
