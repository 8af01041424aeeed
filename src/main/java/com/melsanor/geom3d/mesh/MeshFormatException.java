package com.melsanor.geom3d.mesh;

import java.io.IOException;

/** A mesh stream that does not follow its format. */
class MeshFormatException extends IOException {

    /**
     * Being an IOException, it passes through read methods that declare IOException.
     */
    MeshFormatException(String message) {
        super(message);
    }
}
