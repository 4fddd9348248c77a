package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLDisplay;

/** Stand-in for the device's EGL display handle (see EGLImpl). */
public class EGLDisplayImpl extends EGLDisplay {
    final long handle;

    public EGLDisplayImpl(long handle) {
        this.handle = handle;
    }
}
