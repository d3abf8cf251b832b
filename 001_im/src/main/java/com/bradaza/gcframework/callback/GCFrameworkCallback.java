package com.bradaza.gcframework.callback;

/**
 * The game's callback for GcFramework calls; the framework hands it on as a GCInterfaceCallback.
 */
public interface GCFrameworkCallback extends GCInterfaceCallback {
}
