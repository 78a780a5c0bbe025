/* Stand-in for the Egret Native engine, not served by any registry (see EgretNativeAndroid.java). */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
