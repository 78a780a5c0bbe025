/*
 * Walks a fresh launch from the splash through the privacy screen, the permission gate and the
 * channel splash to MainActivity, printing each screen's visible text as it shows. Before each
 * test the servers are started with the index file published, and the SDK's kept state is cleared
 * as if in a new process. The screens share stored data through DataUtil, so a second launch in
 * the same test shows whether the agreement was kept.
 */
package com.game.t11.bt2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.obmebex.sdkall.sdk.activity.PermitActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LoopbackServer;

/** The launch, as the README's start command runs it: each screen is printed as it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private LoopbackServer[] servers;

    @Before
    public void setUp() throws Exception {
        // true publishes the index file, so MainActivity can get GAME_URL from the index server.
        servers = Screens.startServers(true);
        Screens.newProcess();
    }

    @After
    public void tearDown() {
        // Stops both servers so the next test can bind the same ports again.
        Screens.stop(servers);
    }

    private PrivacyActivity splashToPrivacy() {
        SplashActivity splash = Screens.show(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Advances the main looper 1.5 seconds so the splash's delayed work runs before next()
        // looks at what it started.
        Screens.idle(1500);
        return Screens.next(splash, PrivacyActivity.class);
    }

    @Test
    public void launchRunsEveryScreenToTheGameAndRemembersTheAgreement() throws Exception {
        PrivacyActivity privacy = splashToPrivacy();
        privacy.findViewById(R.id.btn_enter).performClick();
        PermitActivity permit = Screens.next(privacy, PermitActivity.class);

        // The results pair up by position with the permission names in the request; fewer results
        // than names would throw in answerPermissions.
        Screens.answerPermissions(permit, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        com.obmebex.sdkall.sdk.activity.SplashActivity channelSplash =
                Screens.next(permit, com.obmebex.sdkall.sdk.activity.SplashActivity.class);
        // Lets the channel splash's delayed step run, so it has started MainActivity.
        Screens.idle(1000);
        MainActivity main = Screens.next(channelSplash, MainActivity.class);

        // The URL comes back from the index server on another thread, so the test polls instead of
        // checking once.
        assertTrue(Screens.await(() -> Screens.GAME_URL.equals(EgretNativeAndroid.current.getUrl())));
        assertTrue(Screens.texts(Screens.show(main).getWindow().getDecorView()).contains("Egret game: " + Screens.GAME_URL));

        // A second launch in the same process: the stored agreement makes the privacy screen
        // finish at once and start the permission gate.
        PrivacyActivity again = splashToPrivacy();
        assertTrue(again.isFinishing());
        Screens.next(again, PermitActivity.class);
    }

    @Test
    public void exitOnThePrivacyScreenLeavesWithoutRemembering() {
        PrivacyActivity privacy = splashToPrivacy();
        privacy.findViewById(R.id.btn_exit).performClick();

        assertTrue(privacy.isFinishing());
        assertNull(shadowOf(privacy).getNextStartedActivity());
        assertFalse(DataUtil.contains(privacy, PrivacyActivity.KEY_AGREED));
        // Nothing was stored, so the next privacy screen stays open.
        assertFalse(splashToPrivacy().isFinishing());
    }
}
