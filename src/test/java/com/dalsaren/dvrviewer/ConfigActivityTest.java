package com.dalsaren.dvrviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    static ConfigActivity start() {
        return Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    static File configFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "myConfig.cfg");
    }

    static boolean checked(ConfigActivity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    static EditText password(ConfigActivity a) {
        return (EditText) a.findViewById(R.id.editPassword);
    }

    @Test
    public void noFileShowsDefaults() {
        ConfigActivity a = start();
        assertTrue(checked(a, R.id.radioButton2));
        assertTrue(checked(a, R.id.switchOSD));
        assertFalse(checked(a, R.id.switchAlarmOut));
        assertFalse(checked(a, R.id.switchUseHD));
        assertFalse(checked(a, R.id.switchPasswd));
        assertFalse(password(a).isEnabled());
    }

    @Test
    public void saveWritesFileAndSavingAgainKeepsIt() throws Exception {
        ConfigActivity a = start();
        a.findViewById(R.id.switchPasswd).performClick();
        password(a).setText("abcd");
        a.findViewById(R.id.radioButton4).performClick();
        a.findViewById(R.id.switchMD).performClick();
        a.findViewById(R.id.buttonSave).performClick();

        byte[] b = Files.readAllBytes(configFile().toPath());
        assertEquals(256, b.length);
        assertEquals('1', b[0]);
        assertEquals(4, b[1]);
        assertEquals("abcd", new String(b, 2, 4));
        assertEquals(0, b[6]);
        assertEquals('4', b[201]);
        assertEquals('1', b[202]);
        assertEquals('1', b[203]);
        assertEquals('0', b[204]);
        assertEquals('0', b[205]);
        assertEquals(1, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        ConfigActivity again = start();
        assertEquals("abcd", password(again).getText().toString());
        assertTrue(checked(again, R.id.radioButton4));
        again.findViewById(R.id.buttonSave).performClick();
        assertArrayEquals(b, Files.readAllBytes(configFile().toPath()));
    }

    @Test
    public void rejectedCharacterShowsWarningAndStays() {
        ConfigActivity a = start();
        a.findViewById(R.id.switchPasswd).performClick();
        password(a).setText("ab\u0001c");
        a.findViewById(R.id.buttonSave).performClick();

        assertEquals(a.getString(R.string.msg_011),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(a.isFinishing());
        assertFalse(configFile().exists());
    }

    @Test
    public void exitLeavesWithoutSaving() {
        ConfigActivity a = start();
        a.findViewById(R.id.switchMD).performClick();
        a.findViewById(R.id.buttonExit).performClick();

        assertTrue(a.isFinishing());
        assertFalse(configFile().exists());
    }

    @Test
    public void oldAndroidGetsCheckBoxLayoutWithStoredValues() throws Exception {
        byte[] b = new byte[256];
        b[0] = '1';
        b[1] = 4;
        System.arraycopy("wxyz".getBytes(), 0, b, 2, 4);
        b[201] = '3';
        b[202] = '1';
        b[203] = '0';
        b[204] = '1';
        b[205] = '1';
        Files.write(configFile().toPath(), b);
        ShadowBuild.setVersionRelease("3.2");

        ConfigActivity a = start();
        assertNull(a.findViewById(R.id.switchPasswd));
        assertTrue(a.findViewById(R.id.switchPasswdOld) instanceof CheckBox);
        assertTrue(checked(a, R.id.switchPasswdOld));
        assertEquals("wxyz", password(a).getText().toString());
        assertTrue(checked(a, R.id.radioButton3));
        assertTrue(checked(a, R.id.switchMDOld));
        assertFalse(checked(a, R.id.switchOSDOld));
        assertTrue(checked(a, R.id.switchAlarmOutOld));
        assertTrue(checked(a, R.id.switchUseHDOld));
    }
}
