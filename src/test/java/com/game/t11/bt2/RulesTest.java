/*
 * Checks two rules the launch depends on: DataUtil keeps values of five types and refuses others,
 * and PermitActivity asks again after a denial but goes on after a denial for good. Whether a
 * denial is for good is set through Robolectric's shouldShowRequestPermissionRationale switch for
 * WRITE_EXTERNAL_STORAGE.
 */
package com.game.t11.bt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.obmebex.sdkall.sdk.activity.PermitActivity;
import com.obmebex.sdkall.sdk.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the launch rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void dataUtilKeepsEachTypeAndRefusesOthers() {
        Context context = RuntimeEnvironment.getApplication();
        DataUtil.put(context, "b", true);
        DataUtil.put(context, "f", 1.5f);
        DataUtil.put(context, "i", 7);
        DataUtil.put(context, "l", 8L);
        DataUtil.put(context, "s", "text");
        // Each get returns a value of the same type as the default it is given.
        assertEquals(true, DataUtil.get(context, "b", false));
        assertEquals(1.5f, DataUtil.get(context, "f", 0f));
        assertEquals(7, DataUtil.get(context, "i", 0));
        assertEquals(8L, DataUtil.get(context, "l", 0L));
        assertEquals("text", DataUtil.get(context, "s", ""));
        assertEquals("none", DataUtil.get(context, "missing", "none"));
        // With a null default, the stored "text" is not returned: the result is null.
        assertNull(DataUtil.get(context, "s", null));
        try {
            // A Double is none of the kept types: put throws ClassCastException and stores
            // nothing.
            DataUtil.put(context, "d", 2.0);
            throw new AssertionError("a Double was stored");
        } catch (ClassCastException expected) {
            assertEquals(false, DataUtil.contains(context, "d"));
        }
        DataUtil.remove(context, "s");
        // Five values were stored, and "s" was removed, so 4 remain; "d" never got in.
        assertEquals(4, DataUtil.getAll(context).size());
        DataUtil.clear(context);
        assertEquals(0, DataUtil.getAll(context).size());
    }

    @Test
    public void thePermissionGateAsksAgainAfterADenialAndGoesOnAfterADenialForGood() {
        PermitActivity permit = Robolectric.buildActivity(PermitActivity.class).setup().get();
        // A rationale to show means the denial is not final, so the gate asks again.
        shadowOf(permit.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Screens.answerPermissions(permit, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        int asked = 0;
        // Counts the permission requests started after the answer; the test expects exactly two.
        for (Intent started; (started = shadowOf(permit).getNextStartedActivity()) != null; asked++) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started.getAction());
        }
        assertEquals(2, asked);

        // No rationale now means the denial is for good: the gate starts the SDK splash and
        // finishes.
        shadowOf(permit.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        Screens.answerPermissions(permit, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals(SplashActivity.class.getName(), shadowOf(permit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(permit.isFinishing());
    }
}
