/*
 * Checks LoginActivity's password test. Started with STARTPASS as MainActivity starts it, the
 * screen finishes with result 9 only for the exact stored password. For a shorter, altered or
 * empty entry it shows msg_011 and stays open.
 */
package com.dalsaren.dvrviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

// Back is not pressed here: LoginActivity answers it with System.exit.
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    // Started as MainActivity starts it, with the stored password.
    static LoginActivity start(String stored) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("STARTPASS", stored);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Types into the password field and presses the start button, as a user would.
     */
    static void enter(LoginActivity a, String typed) {
        ((EditText) a.findViewById(R.id.editLoginPass)).setText(typed);
        a.findViewById(R.id.buttonStart).performClick();
    }

    /**
     * Each refused entry must leave a msg_011 dialog and an open screen; the dialog is dismissed
     * so the next entry starts with no dialog open.
     */
    static void assertWarned(LoginActivity a) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.msg_011), shadowOf(dialog).getMessage().toString());
        assertFalse(a.isFinishing());
        dialog.dismiss();
    }

    @Test
    public void rightPasswordGivesResult9() {
        LoginActivity a = start("abcdef");
        enter(a, "abcdef");
        assertEquals(9, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void storedPasswordWithFinalCharactersLeftOffIsRefused() {
        LoginActivity a = start("abcdef");
        enter(a, "abcde");
        assertWarned(a);
        enter(a, "abcd");
        assertWarned(a);
    }

    @Test
    public void wrongOrEmptyPasswordShowsWarning() {
        LoginActivity a = start("abcdef");
        enter(a, "abcdeX");
        assertWarned(a);
        enter(a, "abcX");
        assertWarned(a);
        enter(a, "");
        assertWarned(a);
    }
}
