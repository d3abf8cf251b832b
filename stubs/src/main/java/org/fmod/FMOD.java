package org.fmod;

import android.content.Context;

/** Stand-in for the FMOD audio engine's Java side: it holds the context the engine plays through. */
public class FMOD {
    private static Context gContext = null;

    public static void init(Context context) {
        gContext = context;
    }

    public static void close() {
        gContext = null;
    }
}
