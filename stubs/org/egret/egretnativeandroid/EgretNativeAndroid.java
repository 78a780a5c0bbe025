/*
 * Stand-in for the Egret Native engine (a game engine with its own renderer, not served by any
 * registry). It runs no JavaScript and renders nothing: it keeps the interfaces the game sets and
 * the messages the game sends to JS, where a run can reach them to play the JS game's part, and
 * its root view shows the game's address.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {

    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
        public boolean immersiveMode;
        public boolean useCutout;
        public String preloadPath;
    }

    /** The engine most recently created, for a run playing the JS side. */
    public static EgretNativeAndroid current;

    public final Config config = new Config();
    /** Interfaces JS may call, by name. */
    public final Map<String, INativePlayer.INativeInterface> externalInterfaces = new LinkedHashMap<>();
    /** Messages sent to JS, each as "name: message". */
    public final List<String> sentToJs = new ArrayList<>();
    private final Context context;
    private FrameLayout root;
    private String url;

    public EgretNativeAndroid(Context context) {
        this.context = context;
        current = this;
    }

    /** The stand-in draws nothing, so it needs no GLES version. */
    public boolean checkGlEsVersion() {
        return true;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        externalInterfaces.put(name, callback);
    }

    public void callExternalInterface(String name, String message) {
        sentToJs.add(name + ": " + message);
    }

    /** Plays the JS side: calls the interface the game set under this name. */
    public void callFromJs(String name, String message) {
        externalInterfaces.get(name).callback(message);
    }

    public boolean initialize(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        this.url = url;
        root = new FrameLayout(context);
        TextView view = new TextView(context);
        view.setText("Egret game: " + url);
        root.addView(view);
        return true;
    }

    public String getUrl() {
        return url;
    }

    public FrameLayout getRootFrameLayout() {
        return root;
    }

    /**
     * Empty in this stub, where the engine resumes the paused game.
     */
    public void resume() {
    }

    /**
     * Empty in this stub, where the engine pauses the running game.
     */
    public void pause() {
    }
}
