package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLSurface;

/** Stand-in for the device's EGL surface handle (see EGLImpl). */
public class EGLSurfaceImpl extends EGLSurface {
    final long handle;

    public EGLSurfaceImpl() {
        this(0);
    }

    public EGLSurfaceImpl(long handle) {
        this.handle = handle;
    }
}
