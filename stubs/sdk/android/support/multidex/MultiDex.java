// Stand-in for the Android support library's MultiDex: install() does nothing, because this build
// is not split into secondary dex files and the runtimes it runs on (ART, the JVM) load all classes.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    /**
     * Nothing to install: there are no secondary dex files to add to the class loader.
     */
    public static void install(Context context) {
    }
}
