/*
 * Shows and edits the viewer's settings, which are kept as a fixed 256-byte file in app-private
 * storage. onCreate picks one of two layouts from the first character of the Android release
 * string. Release strings starting with '2' or '3' get CheckBox widgets, and all others get Switch
 * widgets. onCreate then calls loadConfig, which fills the int flag fields and the widgets from
 * the file. Listeners attached afterwards copy each widget change back into those same fields, so
 * the fields are the state shared between the screen and the file. The Save button runs
 * saveConfig, which encodes the fields as ASCII digit bytes and closes the screen only on success,
 * while Exit closes without writing.
 */
package com.dalsaren.dvrviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ConfigActivity extends Activity {
    EditText editPassword;
    /**
     * Only one of the two widget sets is assigned, chosen by the release check in onCreate, and
     * the other stays null. Every access must therefore sit behind the same check.
     */
    CheckBox switchMDOld,switchOSDOld,switchAlarmOutOld,switchPasswdOld,switchUseHDOld;

    Switch switchMD,switchOSD,switchAlarmOut,switchPasswd,switchUseHD;

    ScrollView scrollview;

    /**
     * Flag shared by the listeners, loadConfig and saveConfig, holding 1 or 0. saveConfig writes
     * '1' only when this is 1 and the password is also 1 to 198 bytes long.
     */
    int nUseAppsPass   = 0;
    /**
     * Holds 1 to 4 after loadConfig, which falls back to 2 for any other stored byte or a failed
     * read. saveConfig writes only 1 to 4, so any other value leaves position 201 zero.
     */
    int nSplitMode     = 0;

    /**
     * Each of these flags is written as '1' (49) when it is 1 and as '0' (48) for any other value.
     */
    int nUseMD         = 0;
    int nUseOSD        = 0;
    int nUseAlramOut   = 0;
    int nUseHDShow     = 0;

    /* Config file.
           Address   descriptions
             0          Use Apps PassWord
                        '0': unused,  '1':  used
             1          password size
          2~200         password string
            201         split mode '1' ~ '4'
            202         use motion detection '1': use '0': unused
            203         use OSD '1': use '0': unused
            204         use AlarmOut '1': use '0': unused
            205         use HDShow '1': use '0': unused
     */



    RadioButton radioButton1,radioButton2,radioButton3,radioButton4;

    private InputMethodManager imm;


    /**
     * Shows a modal warning. Pressing OK reports RESULT_OK and rewrites startConfig.cfg with
     * '0'; the activity itself is not finished here.
     */
    void onCreateAlertDialog(String msg) {
        // We instantiate a new dialogbuilder
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // We set the dialog values
        dialog.setTitle("warning");
        dialog.setMessage(msg);
        // show() does not wait for the user, so a caller such as saveConfig has already returned
        // by the time OK is pressed.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // We set the result
                setResult(RESULT_OK);

                Log.e("tag","savestartpoint#5   0");
                savestartpoint(0);

            }
        });

        // We create a dialog instance using the values granted above
        AlertDialog fenetre = dialog.create();

        // And show it
        fenetre.show();
    }
    /**
     * Replaces startConfig.cfg with two bytes: '1' (49) when val is 1 or '0' (48) for any other
     * value, followed by a zero byte. Errors are only printed, so callers get no sign of failure.
     */
    public void savestartpoint(int val) {
        try {
            byte[] bstartpoint = new byte[2];

            FileOutputStream fos = openFileOutput("startConfig.cfg", MODE_PRIVATE);
            if (val == 1) bstartpoint[0] = 49;
            else bstartpoint[0] = 48;
            fos.write(bstartpoint);
            fos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 to reject and 1 to accept. Lengths of 0, or of 199 and more, are accepted without
     * looking at any byte, and saveConfig then stores the password as unused. The loop bound is
     * the field's character count, while the loop indexes the bytes of strsrc.
     */
    public int checksavechar(String strsrc) {
        byte[] bvalues = strsrc.getBytes();
        int npsize = editPassword.getText().length();
        if ((npsize >= 199)||(npsize <= 0)) return 1;
        for(int i=0; i<npsize;i++) {
            // Negative bytes, which UTF-8 produces for every non-ASCII character, are skipped, so
            // those characters pass, while any byte from 1 to 20 is rejected. Example: "ab"
            // followed by a tab (9) returns 0.
            if (bvalues[i] <= 0) continue;
            if ((bvalues[i] <= 20)||(bvalues[i] >= 128)) return 0;
        }
        return 1;
    }

    // save config file....
    public int  saveConfig() {
        // Returns -1 after showing a warning when the password has a rejected character, 0 after
        // showing one when writing fails, and 1 on success. The file is always 256 bytes, and
        // unused positions stay zero.
        try {
            byte[] bvalues;
            byte[] savevalues = new byte[256];

            for(int i=0; i < 256; i++) {
                savevalues[i] = 0;
            }

            // The check runs even when the password is switched off, so a rejected character
            // blocks the whole save.
            String strTmp = editPassword.getText().toString();
            if (checksavechar(strTmp) == 0) {
                onCreateAlertDialog(getResources().getString(R.string.msg_011));
                return -1;
            }

            bvalues = strTmp.getBytes();

            // The length stored at position 1 is this byte count. A password of 1 to 198 bytes
            // therefore fits in positions 2 to 199, inside the 2~200 area.
            int npsize = bvalues.length;

            // Example: with the password on, "abc" gives '1' at position 0, 3 at position 1, and
            // 'a', 'b', 'c' at positions 2 to 4. An empty or overlong password is saved as unused
            // rather than rejected.
            if ((nUseAppsPass == 1)&&((npsize < 199)&&(npsize > 0))) {
                savevalues[0] = 49;
                savevalues[1] = (byte)npsize;
                for(int i=0; i < npsize; i++) {
                    savevalues[2+i] = bvalues[i];
                }
            }
            else {
                savevalues[0] = 48;
            }

            // The digits '1' to '4' (49 to 52) match what loadConfig decodes. A split mode of 0
            // leaves this byte zero, which loadConfig reads back as mode 2.
            if (nSplitMode == 1) savevalues[201] = 49;
            if (nSplitMode == 2) savevalues[201] = 50;
            if (nSplitMode == 3) savevalues[201] = 51;
            if (nSplitMode == 4) savevalues[201] = 52;

            if (nUseMD == 1) savevalues[202] = 49;
            else             savevalues[202] = 48;

            if (nUseOSD == 1) savevalues[203] = 49;
            else              savevalues[203] = 48;

            if (nUseAlramOut == 1) savevalues[204] = 49;
            else                   savevalues[204] = 48;

            if (nUseHDShow == 1) savevalues[205] = 49;
            else                 savevalues[205] = 48;


            // loadConfig reads this same name and deleteConfig removes it.
            String FILENAME = "myConfig.cfg";

            // MODE_PRIVATE replaces any earlier file, so each save rewrites all 256 bytes.
            FileOutputStream fos = openFileOutput(FILENAME, MODE_PRIVATE);
            fos.write(savevalues);
            fos.close();

        }
        catch (Exception e) {
            // A write failure shows a warning and returns 0, and the screen stays open.
            e.printStackTrace();
            onCreateAlertDialog(getResources().getString(R.string.msg_save_failed));
            return 0;
        }

        return 1;
    }


    // load config file....
    public void loadConfig() {

        // Reads myConfig.cfg into the flag fields, then shows them on whichever widget set
        // onCreate created. This release check must give the same answer as the one in onCreate,
        // because only that layout's widgets are non-null.
        byte[] bytes = Build.VERSION.RELEASE.getBytes();
        boolean mUseOldLayout = false;
        if ((bytes[0] == 50)||(bytes[0] == 51)) {
            mUseOldLayout = true;
        }

        byte[] values = new byte[256];

        for(int i=0; i < 256; i++) {
            values[i] = 0;
        }
        String strTmp  = null;

        try {
            // open the file for reading
            Log.e("tag","loadConfig 2");
            // A missing file, as before the first save or after deleteConfig, lands in the first
            // catch below.
            FileInputStream fis = openFileInput("myConfig.cfg");
            Log.e("tag","loadConfig 3");

            // get the file length
            int l = fis.available();

            // read the bytes value
            byte[] b = new byte[l+256];
            for(int i=0; i < 256; i++) {
                b[i] = 0;
            }
            // The buffer is the reported length plus 256, so positions up to 205 exist even for a
            // short or empty file. Positions the read leaves unfilled stay zero, and a zero
            // decodes to the defaults below.
            fis.read(b);

            if (b[0] == 49) {
                nUseAppsPass = 1;
                // The mask turns the stored byte into a length from 0 to 255 instead of a negative
                // value. saveConfig writes at most 198.
                int nsize = b[1] & 0xff;
                byte[] cbbuffer = new byte[nsize];
                for(int i=0; i < nsize; i++) {
                    cbbuffer[i] = b[2+i];
                }
                // Decodes with the default charset, the same one that getBytes used in saveConfig.
                strTmp = new String(cbbuffer);  //convert the byte array into a string
            }
            else {
                nUseAppsPass = 0;
            }

            // A zero or unrecognized byte here selects split mode 2.
            if (b[201] == 49) nSplitMode = 1;
            else if (b[201] == 50) nSplitMode = 2;
            else if (b[201] == 51) nSplitMode = 3;
            else if (b[201] == 52) nSplitMode = 4;
            else nSplitMode = 2;

            if (b[202] == 49) nUseMD = 1;
            else nUseMD = 0;

            if (b[203] == 49) nUseOSD = 1;
            else nUseOSD = 0;

            if (b[204] == 49) nUseAlramOut = 1;
            else nUseAlramOut = 0;

            if (b[205] == 49) nUseHDShow = 1;
            else nUseHDShow = 0;

            fis.close();
        }
        catch (FileNotFoundException e) {
            Log.e("tag","loadConfig error 1111!!!!");
            // Defaults when the file is absent are split 2, OSD on, and alarm out and HD off.
            // nUseMD and nUseAppsPass keep their current values, which are 0 on a fresh activity.
            nSplitMode = 2;
            nUseOSD = 1;
            nUseAlramOut = 0;
            nUseHDShow = 0;
            e.printStackTrace();
        }
        catch (Exception e) {
            Log.e("tag","loadConfig 7");
            // Same defaults for any other read error, though fields decoded before the failure
            // keep their new values.
            nSplitMode = 2;
            nUseOSD = 1;
            nUseAlramOut = 0;
            nUseHDShow = 0;
            e.printStackTrace();
        }

        // With the password off, the field is disabled and painted black. With it on, this code
        // leaves the field's enabled state unchanged.
        if (!mUseOldLayout) {
            if (nUseAppsPass == 1) {
                switchPasswd.setChecked(true);
            } else {
                switchPasswd.setChecked(false);
                editPassword.setEnabled(false);
                editPassword.setBackgroundColor(Color.BLACK);
            }
        } else {
            if (nUseAppsPass == 1) {
                switchPasswdOld.setChecked(true);
            } else {
                switchPasswdOld.setChecked(false);
                editPassword.setEnabled(false);
                editPassword.setBackgroundColor(Color.BLACK);
            }
        }
        Log.e("tag","loadConfig 44111212");

        // strTmp stays null unless the stored flag is '1', and in that case the field keeps its
        // current text.
        if (strTmp != null)
            editPassword.setText(strTmp);
        Log.e("tag","loadConfig ddfdfdf");

        // Checking a radio button here does not run the split-mode listeners, because onCreate
        // attaches them only after loadConfig.
        if (nSplitMode == 1) radioButton1.setChecked(true);
        if (nSplitMode == 2) radioButton2.setChecked(true);
        if (nSplitMode == 3) radioButton3.setChecked(true);
        if (nSplitMode == 4) radioButton4.setChecked(true);

        // Each remaining flag maps 1 to checked and anything else to unchecked on the active
        // widget set.
        if (!mUseOldLayout) {
            if (nUseMD == 1) {
                switchMD.setChecked(true);
            } else {
                switchMD.setChecked(false);
            }
        } else {
            if (nUseMD == 1) {
                switchMDOld.setChecked(true);
            } else {
                switchMDOld.setChecked(false);
            }
        }
        if (!mUseOldLayout) {
            if (nUseOSD == 1) {
                switchOSD.setChecked(true);
            } else {
                switchOSD.setChecked(false);
            }
        } else {
            if (nUseOSD == 1) {
                switchOSDOld.setChecked(true);
            } else {
                switchOSDOld.setChecked(false);
            }
        }
        if (!mUseOldLayout) {
            if (nUseAlramOut == 1) {
                switchAlarmOut.setChecked(true);
            } else {
                switchAlarmOut.setChecked(false);
            }
        } else {
            if (nUseAlramOut == 1) {
                switchAlarmOutOld.setChecked(true);
            } else {
                switchAlarmOutOld.setChecked(false);
            }
        }
        if (!mUseOldLayout) {
            if (nUseHDShow == 1) {
                switchUseHD.setChecked(true);
            } else {
                switchUseHD.setChecked(false);
            }
        } else {
            if (nUseHDShow == 1) {
                switchUseHDOld.setChecked(true);
            } else {
                switchUseHDOld.setChecked(false);
            }
        }

    }

    /**
     * Only removes the file. The fields and widgets keep their values until the next loadConfig,
     * which then falls back to the defaults.
     */
    public void deleteConfig() {
        this.deleteFile("myConfig.cfg");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        byte[] bytes = Build.VERSION.RELEASE.getBytes();
        boolean mUseOldLayout = false;
        // A first byte of 50 or 51, the digits '2' and '3', selects the CheckBox layout.
        // loadConfig repeats the same test.
        if ((bytes[0] == 50)||(bytes[0] == 51)) {
            mUseOldLayout = true;
            setContentView(R.layout.activity_config_old);
        } else {
            setContentView(R.layout.activity_config);
        }

        editPassword                = (EditText) findViewById(R.id.editPassword);
        if (!mUseOldLayout) {
            switchPasswd = (Switch) findViewById(R.id.switchPasswd);
        } else {
            switchPasswdOld = (CheckBox) findViewById(R.id.switchPasswdOld);
        }
        RadioGroup groups = (RadioGroup)findViewById(R.id.RadioConfiggroup);

        radioButton1                = (RadioButton) findViewById(R.id.radioButton1);
        radioButton2                = (RadioButton) findViewById(R.id.radioButton2);
        radioButton3                = (RadioButton) findViewById(R.id.radioButton3);
        radioButton4                = (RadioButton) findViewById(R.id.radioButton4);

        Log.e("tag","onCreate 4");

        if (!mUseOldLayout) {
            switchMD = (Switch) findViewById(R.id.switchMD);
            switchOSD = (Switch) findViewById(R.id.switchOSD);
            switchAlarmOut = (Switch) findViewById(R.id.switchAlarmOut);
            // Alarm out and HD start checked, but loadConfig below overwrites both from the file
            // or from its defaults.
            switchAlarmOut.setChecked(true);
            switchUseHD = (Switch) findViewById(R.id.switchUseHD);
            switchUseHD.setChecked(true);
        } else {
            switchMDOld = (CheckBox) findViewById(R.id.switchMDOld);
            switchOSDOld = (CheckBox) findViewById(R.id.switchOSDOld);
            switchAlarmOutOld = (CheckBox) findViewById(R.id.switchAlarmOutOld);
            switchAlarmOutOld.setChecked(true);
            switchUseHDOld = (CheckBox) findViewById(R.id.switchUseHDOld);
            switchUseHDOld.setChecked(true);
        }

        Button btnExit              = (Button) findViewById(R.id.buttonExit);
        Button btnSave              = (Button) findViewById(R.id.buttonSave);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Runs before any listener is attached, so its setChecked calls update only the widgets
        // and do not write back into the fields.
        loadConfig();

        if (!mUseOldLayout) {
            switchPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Every toggle clears the typed password, so switching on starts with an empty
                    // field and switching off leaves nothing for saveConfig to store.
                    editPassword.setText("");
                    if (isChecked) {
                        nUseAppsPass = 1;
                        editPassword.setEnabled(true);
                        editPassword.setFocusable(true);
                        editPassword.setFocusableInTouchMode(true);
                        editPassword.setBackgroundColor(Color.WHITE);
                    } else {
                        nUseAppsPass = 0;
                        editPassword.setEnabled(false);
                        editPassword.setBackgroundColor(Color.BLACK);
                    }

                } //onCheckedChanged
            }); // ConfigListener
        } else {
            // Same behavior as the Switch listener above, for the CheckBox layout.
            switchPasswdOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editPassword.setText("");
                    if (isChecked) {
                        nUseAppsPass = 1;
                        editPassword.setEnabled(true);
                        editPassword.setFocusable(true);
                        editPassword.setFocusableInTouchMode(true);
                        editPassword.setBackgroundColor(Color.WHITE);
                    } else {
                        nUseAppsPass = 0;
                        editPassword.setEnabled(false);
                        editPassword.setBackgroundColor(Color.BLACK);
                    }

                } //onCheckedChanged
            }); // ConfigListener
        }



        if (!mUseOldLayout) {
            // Each switch mirrors its state into one flag as 1 or 0, and saveConfig reads the
            // flags only when Save is pressed.
            switchMD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        nUseMD = 1;
                    } else {
                        nUseMD = 0;
                    }
                } //onCheckedChanged
            }); // ConfigListener
        } else {
            switchMDOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        nUseMD = 1;
                    } else {
                        nUseMD = 0;
                    }
                } //onCheckedChanged
            }); // ConfigListener
        }

        if (!mUseOldLayout) {
            switchOSD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        nUseOSD = 1;
                    } else {
                        nUseOSD = 0;
                    }
                } //onCheckedChanged
            }); // ConfigListener
        } else {
            switchOSDOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        nUseOSD = 1;
                    } else {
                        nUseOSD = 0;
                    }
                } //onCheckedChanged
            }); // ConfigListener
        }

        if (!mUseOldLayout) {
            switchAlarmOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        nUseAlramOut = 1;
                    } else {
                        nUseAlramOut = 0;
                    }
                } //onCheckedChanged
            }); // ConfigListener
        } else {
            switchAlarmOutOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        nUseAlramOut = 1;
                    } else {
                        nUseAlramOut = 0;
                    }
                } //onCheckedChanged
            }); // ConfigListener
        }

        if (!mUseOldLayout) {
            switchUseHD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        nUseHDShow = 1;
                    } else {
                        nUseHDShow = 0;
                    }
                } //onCheckedChanged
            }); // ConfigListener
        } else {
            switchUseHDOld.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        nUseHDShow = 1;
                    } else {
                        nUseHDShow = 0;
                    }
                } //onCheckedChanged
            }); // ConfigListener
        }

        // Only the checked transition sets nSplitMode. The unchecked callback from the button the
        // group deselects is ignored, so the value always follows the newly selected button.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    nSplitMode = 1;
                }
            }
        });

        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    nSplitMode = 2;
                }
            }
        });

        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    nSplitMode = 3;
                }
            }
        });

        radioButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    nSplitMode = 4;
                }
            }
        });



        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The screen stays open when saveConfig has shown a warning (-1 or 0). Success
                // closes with result 1.
                if (saveConfig() != 1) return;

                Intent returnIntent = new Intent();
                // Uses result code 1 with an empty Intent, whereas the warning dialog's OK button
                // reports RESULT_OK.
                setResult(1,returnIntent);
                finish();

            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leaves without saving, yet reports the same result code 1 as a successful save.
                Intent returnIntent = new Intent();
                setResult(1,returnIntent);
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.config, menu);
        // Returning true shows the inflated config menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
