/*
 * A full-screen password gate. The typed password is compared byte by byte with the STARTPASS
 * extra. A match finishes with result code 9, and a mismatch shows a warning and keeps the screen
 * open. Back finishes with result code 10 and then ends the whole process.
 */
package com.dalsaren.dvrviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class LoginActivity extends Activity {
    EditText editLoginPass;
    /**
     * Holds the STARTPASS extra. It must be non-null by the time Start is pressed, since its bytes
     * are read there.
     */
    String strPass = null;

    void onCreateAlertDialog(String szMsg) {
        AlertDialog.Builder ad = new AlertDialog.Builder(LoginActivity.this);
        ad.setTitle("warning");
        ad.setMessage( szMsg);
        ad.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
                setResult(RESULT_OK);
            }
        });
        ad.create().show();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);
		Button btn_start = (Button)findViewById(R.id.buttonStart);
		Intent intent = getIntent();
		strPass =  intent.getStringExtra("STARTPASS");
		editLoginPass = (EditText)findViewById(R.id.editLoginPass);
		btn_start.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v )
			{
				int nError = 0;

				String strPass1;
				strPass1 = editLoginPass.getText().toString( );
				byte[] bufpass1=strPass1.getBytes();

				int len1= bufpass1.length;
				byte[] bufpass2=strPass.getBytes();
				int len2= bufpass2.length;

				Log.e("tag", "ok pass check");
				Log.e("tag", "ok pass check");
				// Only equal, non-zero lengths reach the byte loop, which checks every byte
				// without stopping early. Example: stored 1234 and typed 1243 differ at the third
				// and fourth bytes, so nError is 1. Typed 12345, or an empty field, falls to the
				// final else.
				if(len1>0 && len1==len2){
					int i;nError=0;
					for(i=0;i<len1;i++){
						if(bufpass1[i]!=bufpass2[i]){
							nError=1;
						}
					}
					Log.e("tag", "len1>0 && len1==len2");
				}else if(len1>0 && len1<len2){
					Log.e("tag", "len1>0 && len1<len2");
					// a prefix of the stored password is refused
					nError=1;
				}else nError=1;
				String strWarning;

				if( nError == 0 )
				{
					Intent intent = new Intent( );
					// Code 9 tells the caller the password matched. The intent carries no extras.
					setResult(9, intent);
					finish();
				}
				else
				{
					strWarning = getResources().getString(R.string.msg_011);
					onCreateAlertDialog(strWarning);
				}
			}
		});
	}

	public boolean xxonKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Intent intent = new Intent();
			setResult(10, intent);
			finish();
			System.exit(0);

			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(10, intent);
		finish();
		// System.exit(0) then terminates the whole process, not only this screen.
		System.exit(0);
		return ;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
