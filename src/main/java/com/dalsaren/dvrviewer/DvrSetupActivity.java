/*
 * Edits one DVR entry (name, address, port, user, password and a push switch) and returns it to
 * the caller as the activity result, using a result code taken from the TYPE extra. When TYPE
 * starts with '2', the form is prefilled from the incoming extras. The fields can also be filled
 * from a QR scan, or from a returned result that carries an address and port. OK checks that no
 * field is empty. If the push switch was touched, OK first sends the new push setting to the DVR
 * over HTTP on a worker thread, and returns the entry only after that request succeeds.
 */
package com.dalsaren.dvrviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class DvrSetupActivity extends Activity {
	EditText editName;
	EditText editIPAddr;
	EditText editPort;
	EditText editUserID;
	EditText editPass;
    Switch   switchPush;
    String strDeviceID;

	/**
	 * Mirrors the push switch as 0 or 1. It goes both into the result's Push extra and into the
	 * DVR request.
	 */
	int nUsePush=0;
	int nCkDefault=0;
	/**
	 * Set to 1 or 2 from the first character of the TYPE extra, and left at 0 otherwise. It also
	 * serves as the result code on OK.
	 */
	int mType=0;
    /**
     * Set to 1 by any toggle of the switch, even one that restores the prefilled state. It is
     * never cleared, and while it is 1, OK contacts the DVR.
     */
    int mPushChange = 0;

    // Sends the request, off the main thread; returns null when it fails. The response body is
    // read but not returned.
    String downloadURL(String url) {
        HttpURLConnection conn = null;
        try {
            URL jsonURL = new URL(url);
            conn =  (HttpURLConnection)jsonURL.openConnection();
            if (conn != null) {
                // Connect and read each time out after 3000 ms, so an unreachable address fails
                // within seconds and ends in the null return.
                conn.setConnectTimeout(3000);
                conn.setRequestMethod("GET");
                conn.setReadTimeout(3000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuffer buffer = new StringBuffer();
                int read;
                char[] tmpBuf = new char[1024];
                // read returns -1 at end of stream, which ends the loop.
                while ( (read = reader.read ( tmpBuf ) ) > 0 ) {
                    buffer.append( tmpBuf, 0, read );
                }
                reader.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
        Log.d("TAG ::", "downloadURL  ") ;
        // Any completed request yields the empty string, and the caller only tests for null.
        return "";
    }
    void onCreateAlertDialog(String szMsg) {
        AlertDialog.Builder ad = new AlertDialog.Builder(DvrSetupActivity.this);
        ad.setTitle("warning");
        ad.setMessage( szMsg);
        ad.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
                // Only sets RESULT_OK and does not finish. If the screen is later left with
                // Cancel, this is the code the caller receives.
                setResult(RESULT_OK);
            }
        });
        ad.create().show();
    }
    public void savestartpoint(int startno) {
        try {
            byte[] buf = new byte[2];

            FileOutputStream fw1 = openFileOutput("startConfig.cfg",MODE_PRIVATE);
            // The first byte is '1' or '0' and the second stays zero. MODE_PRIVATE replaces any
            // earlier content, and write errors are only printed.
            if(startno==1) buf[0]='1'; else buf[0]='0';
            fw1.write(buf);fw1.close();
        }catch(Exception e) {e.printStackTrace();}
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Button btn_wifilist;
		Button btn_Ok;
		Button btn_Cancel;
		Button btn_ScanQRcode;

		Log.e("tag", "onCreate message");

		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        strDeviceID = intent.getStringExtra("DEVICEID");
        Log.e("tag", "dvrsetupActivity : ID "+strDeviceID);

        setTitle("DVR List");

        Log.e("tag", "savestartpoint#2   0");
        // Each creation of this screen resets the stored start point to '0'.
        savestartpoint(0);

        // The TYPE extra must be present and non-empty, or this throws. A first character other
        // than '1' or '2' leaves mType at 0.
        byte [] buf = intent.getStringExtra("TYPE").getBytes();
        if(buf[0]=='1') mType=1;
        if(buf[0]=='2') mType=2;

		setContentView(R.layout.activity_dvr_setup);
		btn_Ok = 	   (Button)findViewById(R.id.OkDvrBtn);
		btn_Cancel = (Button)findViewById(R.id.CancelDvrBtn);
		btn_ScanQRcode= (Button)findViewById(R.id.ScanBarcodeBtn);
		btn_wifilist= (Button)findViewById(R.id.WifilistBtn);
		editName = (EditText)findViewById(R.id.editDvrName);
		editIPAddr = (EditText)findViewById(R.id.editDvrIPAddr);
		editPort = (EditText)findViewById(R.id.editDvrPort);
		editUserID = (EditText)findViewById(R.id.editDvrUsrID);
		editPass = (EditText)findViewById(R.id.editDvrUsrPW);

        switchPush =  (Switch) findViewById(R.id.switchPush);
		// Keeps the soft keyboard closed when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// get editData
		if(mType==2){
			String xstr = intent.getStringExtra("Name");
			editName.setText(xstr);
			xstr = intent.getStringExtra("IPAddress");
			editIPAddr.setText(xstr);
			xstr = intent.getStringExtra("Port");
			editPort.setText(xstr);
			xstr = intent.getStringExtra("UserID");
			editUserID.setText(xstr);
			xstr = intent.getStringExtra("Password");
			editPass.setText(xstr);
			String strPush = intent.getStringExtra("Push");
			// Editing mode needs a non-empty Push extra, and its first character sets the switch.
			// This runs before the change listener is registered, so prefilling does not mark the
			// push setting as changed.
			byte[] bufPush=strPush.getBytes();

			if(bufPush[0]=='0'){
					switchPush.setChecked(false);
					nUsePush=0;
			}
			if(bufPush[0]=='1'){
					switchPush.setChecked(true);
					nUsePush=1;
			}
		}
		btn_Ok.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v )
			{
				Log.e("tag", "setOnClickListener message");

				int nError = 0;
				String strName = editName.getText().toString();
				String strIpAddr = editIPAddr.getText().toString();
				String strPort = editPort.getText().toString();
				String strUserID = editUserID.getText().toString();
				String strPassword = editPass.getText().toString();

				// Any empty field sets the error flag, so all five must be filled.
				if ( editName.length() == 0 ) nError = 1;
				if ( strIpAddr.length() == 0 ) nError = 1;
				if ( strPort.length() == 0 ) nError = 1;
				if ( strUserID.length() == 0 ) nError = 1;
				if ( strPassword.length() == 0 ) nError = 1;

				if( nError == 1)
				{
					String strWarning = getResources().getString(R.string.msg_012);
					onCreateAlertDialog(strWarning);
				}
				else
				{
					final Intent intent = new Intent();
					intent.putExtra("Name", strName);
					intent.putExtra("IPAddress", strIpAddr);
					intent.putExtra("Port", strPort);
					intent.putExtra("UserID", strUserID);
					intent.putExtra("Password", strPassword );
					// The web port is fixed at 80, the same port the DVR request below uses.
					intent.putExtra("WebPort", "80" );
					if(nUsePush==1)  intent.putExtra("Push", "1");
                    else                 intent.putExtra("Push", "0");

					if(mPushChange ==1){

                        final String urlString;
                        urlString= "http://"+strIpAddr+":80/cgi-bin/read_config.cgi?"
                                   +"PUSH_CMD="+nUsePush+"&id="+strDeviceID+"&type=2\n";
                        Log.d("TAG ::", urlString);

                        // The DVR must take the change before the screen returns it.
                        new Thread(new Runnable() {
                            public void run() {
                                final String strReply = downloadURL(urlString);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (isFinishing()) return; // left with Cancel meanwhile
                                        if (strReply == null) {
                                            onCreateAlertDialog(getResources().getString(R.string.msg_push_failed));
                                            return;
                                        }
                                        setResult(mType, intent);
                                        finish();
                                    }
                                });
                            }
                        }).start();
                        // Skips the immediate result below. The result is set only in the UI
                        // callback, after the request has succeeded.
                        return;
                    }

					setResult(mType, intent);
					finish();
				}
			}
		});

		btn_Cancel.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v )
			{
				// Finishes without setting a result, so the caller sees RESULT_CANCELED unless a
				// warning dialog has already set RESULT_OK.
				finish();
			}
		});

		btn_ScanQRcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IntentIntegrator integrator = new IntentIntegrator(DvrSetupActivity.this);
				// Uses the app's own capture screen with rotation unlocked. The scanned text comes
				// back through onActivityResult.
				integrator.setCaptureActivity(AnyOrientationCaptureActiviy.class);
				integrator.setOrientationLocked(false);
				integrator.initiateScan();
			}
		});
		btn_wifilist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DvrSetupActivity.this, WifiActivity.class);
				startActivityForResult(intent, 1);
			}
		});

        switchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nUsePush =1;
                    mPushChange=1;
                } else {
                    nUsePush =0;
                    mPushChange=1;
                }
            }
        });
	}


	public int getParseQRCode(String xstr)
	{
		// Fields past the end of the code stay null.
		String[] dataset = Arrays.copyOf(xstr.split(","), 5);
		byte[] head = dataset[0].getBytes();

		int headlen=dataset[0].length();
		if(dataset[1]==null || dataset[2]==null) return 0;
		int getlen=dataset[1].length();
		int getlen1=dataset[2].length();

		// Empty inner fields, as in a,,9000, are caught by this length test.
		if(getlen<=0 || getlen1<=0) return 0;

		if(headlen==0) {
			if( dataset[1]!=null )  editIPAddr.setText( dataset[1] );
			if( dataset[2]!=null )  editPort.setText( dataset[2] );
			if( dataset[3]!=null )  editUserID.setText( dataset[3] );
			if( dataset[4]!=null )  editPass.setText( dataset[4] );

			return 1;
		}else if(headlen==3) {
			if(head[0]=='V'&&head[1]=='0'&&head[2]=='2'){
				if( dataset[3]!=null )  editIPAddr.setText( dataset[3] );
				if( dataset[4]!=null )  editPort.setText( dataset[4] );
				return 1;
			}else if(head[0]=='V'&&head[1]=='0'&&head[2]=='1'){

				return 1;
			}else return 0;

		}else {
			if( dataset[0]!=null )  editName.setText( dataset[0] );
			if( dataset[1]!=null )  editIPAddr.setText( dataset[1] );
			if( dataset[2]!=null )  editPort.setText( dataset[2] );
			if( dataset[3]!=null )  editUserID.setText( dataset[3] );
			if( dataset[4]!=null )  editPass.setText( dataset[4] );

			return 1;
		}

	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.e("tag", "dvrsetup onActivityResult"+resultCode);
		String type;

		// Only a non-null intent is handled. Code 41 carries IPAddress and Port extras for the
		// address fields. Any code other than 1 and 41 is handed to the ZXing parser as a scan
		// result.
		if (intent != null) {

			if(resultCode == 1){
				type = intent.getStringExtra("TYPE");
			}else if(resultCode == 41){
				String ip = intent.getStringExtra("IPAddress");
				String port = intent.getStringExtra("Port");
				Log.d("tag", "getIp: "+ip);
				Log.d("tag", "getPort  "+port);
				editIPAddr.setText(ip);
				editPort.setText( port );


			}
			else {// QR scan result
				// parseActivityResult returns null for a request code that is not the scanner's,
				// and the next check treats that like a cancelled scan.
				IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode,intent);

				Log.d("tag", "qrcode0: " );
				if (result == null || result.getContents() == null) return; // scan cancelled
				String qrcode = result.getContents();
				Log.d("tag", "qrcode1: " + qrcode);
				// A rejected code shows a warning and leaves every field unchanged, because all
				// rejecting paths return before any setText.
				if(getParseQRCode( qrcode) ==0 ) {
					String strWarning = getResources().getString(R.string.msg_017);
					onCreateAlertDialog(strWarning);
				}
		}
	}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dvr_setup, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
