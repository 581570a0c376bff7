/*
 * Runs MainActivity together with the screens it starts. One test checks that a DVR added and then
 * edited through DvrSetupActivity shows in the list and is still there after a restart. The other
 * checks that an app password saved in ConfigActivity makes the next start open LoginActivity with
 * that password. Both MainActivity instances in a test share the same app files directory, so what
 * the first one writes, the second one reads.
 */
package com.dalsaren.dvrviewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// The screens run as MainActivity joins them: the intent that it started runs the next screen,
// and that screen's result is handed back.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Checks that the started intent names the expected screen, then builds that screen from the
     * very same intent so its extras arrive as sent; WifiActivityTest uses this too.
     */
    static <T extends Activity> T run(Class<T> screen, ShadowActivity.IntentForResult started) {
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    static void handBack(Activity to, ShadowActivity.IntentForResult started, Activity screen) {
        // Delivers the screen's result code and intent under the intent that started it, so the
        // starter sees the request code it passed to startActivityForResult.
        shadowOf(to).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.listDvr);
    }

    @Test
    public void addedAndEditedDvrIsListedAndKept() {
        MainActivity main = startApp();
        // Add starts DvrSetupActivity with TYPE 1, its OK answers 1, and the new row shows the
        // DVR's name.
        main.findViewById(R.id.buttonAdd).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        DvrSetupActivity setup = run(DvrSetupActivity.class, started);
        DvrSetupActivityTest.fill(setup, "Office", "10.0.0.5", "8000", "admin", "1234");
        setup.findViewById(R.id.OkDvrBtn).performClick();
        handBack(main, started, setup);
        assertEquals(1, list(main).getCount());
        assertEquals("Office", list(main).getItemAtPosition(0));

        // Tapping row 0 opens the form filled with that DVR's fields. OK then answers 2, which
        // replaces that row rather than adding one, so the count stays 1.
        shadowOf(list(main)).performItemClick(0);
        started = shadowOf(main).getNextStartedActivityForResult();
        setup = run(DvrSetupActivity.class, started);
        assertEquals("10.0.0.5", DvrSetupActivityTest.text(setup, R.id.editDvrIPAddr));
        assertEquals("1234", DvrSetupActivityTest.text(setup, R.id.editDvrUsrPW));
        ((EditText) setup.findViewById(R.id.editDvrName)).setText("Shop");
        setup.findViewById(R.id.OkDvrBtn).performClick();
        handBack(main, started, setup);
        assertEquals(1, list(main).getCount());
        assertEquals("Shop", list(main).getItemAtPosition(0));

        // A fresh MainActivity reads dvrList.cfg, which saveDvrList wrote after each result.
        MainActivity restarted = startApp();
        assertEquals(1, list(restarted).getCount());
        assertEquals("Shop", list(restarted).getItemAtPosition(0));
    }

    @Test
    public void appPasswordSetInSettingsIsAskedAtNextStart() {
        MainActivity main = startApp();
        main.findViewById(R.id.buttonSettings).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ConfigActivity config = run(ConfigActivity.class, started);
        config.findViewById(R.id.switchPasswd).performClick();
        ((EditText) config.findViewById(R.id.editPassword)).setText("abcd");
        config.findViewById(R.id.buttonSave).performClick();
        // Settings also answers result 1, but under REQUEST_CONFIG, so no DVR is added.
        handBack(main, started, config);
        assertEquals(0, list(main).getCount());

        MainActivity restarted = startApp();
        // loadAppPassword now returns abcd, so onCreate starts LoginActivity before anything is
        // clicked.
        started = shadowOf(restarted).getNextStartedActivityForResult();
        LoginActivity login = run(LoginActivity.class, started);
        assertEquals("abcd", started.intent.getStringExtra("STARTPASS"));
        LoginActivityTest.enter(login, "abcd");
        assertEquals(9, shadowOf(login).getResultCode());
    }
}
