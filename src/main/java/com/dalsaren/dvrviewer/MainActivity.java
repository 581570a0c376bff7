package com.dalsaren.dvrviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * The app's start: the list of DVRs, kept in dvrList.cfg, with buttons to add a DVR and to open
 * the settings. When myConfig.cfg has the app password on, LoginActivity comes first.
 */
public class MainActivity extends Activity {
    // ConfigActivity answers with result 1 as an added DVR does, so each screen has its own code.
    static final int REQUEST_DVR    = 1;
    static final int REQUEST_CONFIG = 2;
    static final int REQUEST_LOGIN  = 3;

    // The extras that DvrSetupActivity reads and returns, in the order each DVR is stored.
    static final String[] DVR_FIELDS = {"Name", "IPAddress", "Port", "UserID", "Password", "Push"};

    ArrayList<String[]> dvrList = new ArrayList<String[]>();
    ArrayAdapter<String> adapter;
    // This phone's push token, handed to DvrSetupActivity; null until Firebase gives it.
    String strDeviceID;
    int nEditPos = -1;

    /**
     * Returns the app password when position 0 of myConfig.cfg is '1', with its length at
     * position 1 and its bytes from position 2, and null when it is off or the file is missing.
     */
    String loadAppPassword() {
        try {
            byte[] b = new byte[256];
            FileInputStream fis = openFileInput("myConfig.cfg");
            fis.read(b);
            fis.close();
            if (b[0] == 49) return new String(b, 2, b[1] & 0xff);
        }
        catch (FileNotFoundException e) {
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    void loadDvrList() {
        try {
            DataInputStream dis = new DataInputStream(openFileInput("dvrList.cfg"));
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                String[] dvr = new String[DVR_FIELDS.length];
                for (int j = 0; j < dvr.length; j++) dvr[j] = dis.readUTF();
                dvrList.add(dvr);
            }
            dis.close();
        }
        catch (FileNotFoundException e) {
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void saveDvrList() {
        try {
            DataOutputStream dos = new DataOutputStream(openFileOutput("dvrList.cfg", MODE_PRIVATE));
            dos.writeInt(dvrList.size());
            for (String[] dvr : dvrList) {
                for (String field : dvr) dos.writeUTF(field);
            }
            dos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showDvrList() {
        adapter.clear();
        for (String[] dvr : dvrList) adapter.add(dvr[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ListView listDvr = (ListView) findViewById(R.id.listDvr);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listDvr.setAdapter(adapter);
        loadDvrList();
        showDvrList();

        // FirebaseInitProvider has done this already where the host starts the manifest's providers.
        FirebaseApp.initializeApp(this);
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        strDeviceID = instanceIdResult.getToken();
                        Log.d("tag", "device id received");
                    }
                });

        // LoginActivity answers 9 for the right password and ends the process itself on Back.
        String strPass = loadAppPassword();
        if (strPass != null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("STARTPASS", strPass);
            startActivityForResult(intent, REQUEST_LOGIN);
        }

        findViewById(R.id.buttonAdd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, DvrSetupActivity.class);
                intent.putExtra("TYPE", "1");
                intent.putExtra("DEVICEID", strDeviceID);
                startActivityForResult(intent, REQUEST_DVR);
            }
        });

        listDvr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                nEditPos = position;
                Intent intent = new Intent(MainActivity.this, DvrSetupActivity.class);
                intent.putExtra("TYPE", "2");
                intent.putExtra("DEVICEID", strDeviceID);
                for (int i = 0; i < DVR_FIELDS.length; i++) {
                    intent.putExtra(DVR_FIELDS[i], dvrList.get(position)[i]);
                }
                startActivityForResult(intent, REQUEST_DVR);
            }
        });

        findViewById(R.id.buttonSettings).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(MainActivity.this, ConfigActivity.class), REQUEST_CONFIG);
            }
        });
    }

    // DvrSetupActivity answers with its TYPE: 1 adds the DVR, 2 replaces the row that was tapped.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != REQUEST_DVR || intent == null) return;

        String[] dvr = new String[DVR_FIELDS.length];
        for (int i = 0; i < DVR_FIELDS.length; i++) dvr[i] = intent.getStringExtra(DVR_FIELDS[i]);
        if (resultCode == 1) dvrList.add(dvr);
        else if (resultCode == 2) dvrList.set(nEditPos, dvr);
        else return;

        saveDvrList();
        showDvrList();
    }
}
