package com.dalsaren.dvrviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;

import com.google.zxing.integration.android.IntentIntegrator;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class DvrSetupActivityTest {

    // Started with the extras that MainActivity's Add button gives.
    static DvrSetupActivity startAdd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DvrSetupActivity.class)
                .putExtra("TYPE", "1").putExtra("DEVICEID", "token1");
        return Robolectric.buildActivity(DvrSetupActivity.class, intent).setup().get();
    }

    /**
     * Sets the five editable fields in form order; an empty string leaves that field blank, and
     * the OK button refuses a blank field.
     */
    static void fill(Activity a, String name, String ip, String port, String user, String pass) {
        ((EditText) a.findViewById(R.id.editDvrName)).setText(name);
        ((EditText) a.findViewById(R.id.editDvrIPAddr)).setText(ip);
        ((EditText) a.findViewById(R.id.editDvrPort)).setText(port);
        ((EditText) a.findViewById(R.id.editDvrUsrID)).setText(user);
        ((EditText) a.findViewById(R.id.editDvrUsrPW)).setText(pass);
    }

    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /**
     * Warnings are checked by the message of the most recent dialog shown.
     */
    static String latestWarning() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    // OK sends a push change off the main thread; runs the main thread until its answer shows.
    static void awaitPushAnswer(Activity a) throws InterruptedException {
        // Gives up after 1000 rounds of 10 ms, about ten seconds, and stops early once the screen
        // finishes or any dialog appears. Idling the main looper runs the callbacks that the
        // background request posted back.
        for (int i = 0; i < 1000 && !a.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void okReturnsAllFields() {
        DvrSetupActivity a = startAdd();
        fill(a, "Office", "10.0.0.5", "8000", "admin", "1234");
        a.findViewById(R.id.OkDvrBtn).performClick();

        ShadowActivity s = shadowOf(a);
        // Result 1 matches the TYPE "1" the screen was started with, which MainActivity takes as
        // an added DVR. WebPort comes back as "80" and Push as "0" while the push switch is
        // untouched.
        assertEquals(1, s.getResultCode());
        Intent r = s.getResultIntent();
        assertEquals("Office", r.getStringExtra("Name"));
        assertEquals("10.0.0.5", r.getStringExtra("IPAddress"));
        assertEquals("8000", r.getStringExtra("Port"));
        assertEquals("admin", r.getStringExtra("UserID"));
        assertEquals("1234", r.getStringExtra("Password"));
        assertEquals("80", r.getStringExtra("WebPort"));
        assertEquals("0", r.getStringExtra("Push"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyFieldShowsWarning() {
        DvrSetupActivity a = startAdd();
        fill(a, "Office", "10.0.0.5", "8000", "", "1234");
        a.findViewById(R.id.OkDvrBtn).performClick();

        assertEquals(a.getString(R.string.msg_012), latestWarning());
        assertFalse(a.isFinishing());
    }

    @Test
    public void changedPushSwitchSendsCommandToDvr() throws Exception {
        final String[] query = new String[1];
        // The server binds port 80 because the push request goes to that port on the entered
        // address, not to the port 8000 typed in the form.
        HttpServer dvr = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        dvr.createContext("/cgi-bin/read_config.cgi", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        dvr.start();
        try {
            DvrSetupActivity a = startAdd();
            fill(a, "Office", "127.0.0.1", "8000", "admin", "1234");
            ((Switch) a.findViewById(R.id.switchPush)).setChecked(true);
            a.findViewById(R.id.OkDvrBtn).performClick();
            // OK does not finish at once; the reply to the request decides what happens next.
            assertFalse(a.isFinishing());
            awaitPushAnswer(a);

            // PUSH_CMD=1 is the switch's new state, and id is the DEVICEID extra given by
            // startAdd.
            assertEquals("PUSH_CMD=1&id=token1&type=2", query[0]);
            assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("Push"));
        } finally {
            dvr.stop(0);
        }
    }

    @Test
    public void pushChangeThatDoesNotReachDvrShowsWarningAndStays() throws Exception {
        DvrSetupActivity a = startAdd();
        fill(a, "Office", "127.0.0.1", "8000", "admin", "1234");
        ((Switch) a.findViewById(R.id.switchPush)).setChecked(true);
        a.findViewById(R.id.OkDvrBtn).performClick();
        awaitPushAnswer(a);

        assertEquals(a.getString(R.string.msg_push_failed), latestWarning());
        assertFalse(a.isFinishing());
    }

    @Test
    public void scannedCodeFillsFields() {
        DvrSetupActivity a = startAdd();
        a.findViewById(R.id.ScanBarcodeBtn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        // The scan opens the app's own capture screen under the ZXing integrator's request code,
        // and results must come back under that code to be read.
        assertEquals(AnyOrientationCaptureActiviy.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);

        // Three comma-separated fields fill the name, address and port and leave the user ID
        // empty.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "Lobby,10.0.0.7,8001"));
        assertEquals("Lobby", text(a, R.id.editDvrName));
        assertEquals("10.0.0.7", text(a, R.id.editDvrIPAddr));
        assertEquals("8001", text(a, R.id.editDvrPort));
        assertEquals("", text(a, R.id.editDvrUsrID));

        // Five fields also fill the user ID and password.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "Office,10.0.0.5,8000,admin,1234"));
        assertEquals("Office", text(a, R.id.editDvrName));
        assertEquals("10.0.0.5", text(a, R.id.editDvrIPAddr));
        assertEquals("8000", text(a, R.id.editDvrPort));
        assertEquals("admin", text(a, R.id.editDvrUsrID));
        assertEquals("1234", text(a, R.id.editDvrUsrPW));

        // A first field of V02 takes the address and port from the fourth and fifth fields.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "V02,x,y,10.0.0.9,81"));
        assertEquals("10.0.0.9", text(a, R.id.editDvrIPAddr));
        assertEquals("81", text(a, R.id.editDvrPort));
    }

    @Test
    public void cancelledScanChangesNothingAndUnusableCodeShowsWarning() {
        DvrSetupActivity a = startAdd();
        a.findViewById(R.id.ScanBarcodeBtn).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        // A cancelled scan shows no dialog.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A code with a single field, or with an empty port, shows msg_017 instead of filling the
        // form.
        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "Office"));
        assertEquals(a.getString(R.string.msg_017), latestWarning());

        shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "Office,10.0.0.5,,admin,1234"));

        assertEquals(a.getString(R.string.msg_017), latestWarning());
    }

    @Test
    public void captureActivityOpensWithZxingLayout() {
        DvrSetupActivity a = startAdd();
        a.findViewById(R.id.ScanBarcodeBtn).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        AnyOrientationCaptureActiviy capture =
                Robolectric.buildActivity(AnyOrientationCaptureActiviy.class, scan).setup().get();

        // Setting up the capture screen from the very intent the button built checks that it
        // inflates the ZXing barcode surface.
        assertNotNull(capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_surface));
    }
}
