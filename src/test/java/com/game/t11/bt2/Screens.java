/*
 * Lets tests run the app the way Android would, one screen at a time under Robolectric.
 * startServers and stop run the loopback index and SDK servers, and newProcess clears the SDK's
 * kept instance and request so each test starts as a new process. next() starts whatever the last
 * screen started, answerPermissions plays the permission dialog's answer, and show, idle and await
 * run the main looper so that posted and delayed work happens.
 */
package com.game.t11.bt2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmebex.sdkall.QYManager;
import com.obmebex.sdkall.sdk.request.QuickRequest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.LoopbackServer;

/** Drives the app screen by screen under Robolectric, as Android would. */
public final class Screens {
    /**
     * The published index file points at this URL on the index server's loopback port.
     */
    static final String GAME_URL = "http://127.0.0.1:" + LoopbackServer.INDEX_PORT + "/game/index.html";

    /**
     * Extra under which a permission request carries its permission names; the answer sends them
     * back with a matching results array.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private Screens() {
    }

    /** The index host with the game's index file, and the aggregate server knowing this game. */
    static LoopbackServer[] startServers(boolean publishIndex) throws Exception {
        LoopbackServer index = new LoopbackServer(LoopbackServer.INDEX_PORT);
        if (publishIndex) {
            // With publishIndex false the server still runs but has no index file to serve.
            index.publish("/indexexbt.json", "{\"url\":\"" + GAME_URL + "\",\"release\":\"1\"}");
        }
        LoopbackServer sdk = new LoopbackServer(LoopbackServer.SDK_PORT);
        // Registers game 1001 with its token, so the SDK's token check passes.
        sdk.addGame("1001", "bt2-game-token");
        return new LoopbackServer[]{index, sdk};
    }

    static void stop(LoopbackServer[] servers) {
        for (LoopbackServer s : servers) s.stop();
    }

    /** The SDK keeps its first Activity for the whole process; each test starts a new process. */
    static void newProcess() throws Exception {
        set(QuickRequest.class, null, "instance", null);
        set(QYManager.class, QYManager.getInstance(), "request", null);
        ShadowLog.clear();
    }

    /**
     * Sets a private field by reflection; a null target sets a static field.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Starts the activity that the given one started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        // An intent started by action alone has no component, so it is resolved through the
        // package manager, as the system would.
        if (intent.getComponent() == null) {
            intent.setComponent(from.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        }
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        // setup() takes the new activity through create, start and resume before it is printed.
        return show(Robolectric.buildActivity(expected, intent).setup().get());
    }

    /** The player answers the permission dialog the activity opened, and the system hands the answers back. */
    static void answerPermissions(Activity activity, int... results) {
        // Takes the permission request the activity started; only the names with a granted result
        // are granted to the app, and a denied one is left ungranted.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
        for (int i = 0; i < names.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(names[i]);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    static <T extends Activity> T show(T activity) {
        // Runs posted work first, so the printed text is what the screen shows once it has
        // settled.
        idle(0);
        System.out.println("[" + activity.getClass().getName() + "] " + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not visible is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    public static void idle(long millis) {
        // Advances the looper clock by the given time; with 0 only the tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, as answers from other threads arrive. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms sleep plus 25 ms of looper time, so about 5 seconds; on
        // timeout the final check returns false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(25);
        }
        return condition.getAsBoolean();
    }
}
