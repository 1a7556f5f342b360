/*
 * Settings screen whose buttons open the login screen, start an email to a fixed support address
 * once signed in, choose the app language, or close the screen. The language index is kept in
 * config.lang and saved through config.savelang, and confirming the follow-up dialog asks
 * config.AppHandler to exit.
 */
package com.mh.remo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class configActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);
	}
	public void OnAccount(View view){
		
		Intent intent = new Intent();
		intent.setClass(this, loginActivity.class);
		startActivity(intent);
	}
	
	public void OnFeedToUs(View view){
		// Feedback needs a signed-in state; with isServer false only a centered toast appears and
		// no mail intent is sent.
		if(config.isServer == false){
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.needlogin), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
            return;
        }
		
		Uri uri = Uri.parse("mailto:support@remo.example"); 
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri); 
		startActivity(intent); 
	}
	
	public void OnLanguage(View view){
		String[] Lanlist = new String[]{getString(R.string.autolang),getString(R.string.english),getString(R.string.german),
				getString(R.string.french),getString(R.string.italy)};
		// The checked row is config.lang, and the row order matches loginActivity's locale switch:
		// index 0 is the automatic entry, 1 to 4 are English, German, French and Italian.
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.language))
		.setSingleChoiceItems(Lanlist, config.lang, 
		  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// The choice is saved before the confirm dialog opens, so cancelling that dialog
		    	// keeps the new index without exiting.
		    	config.lang = which;
		    	config.savelang(config.lang);
		       dialog.dismiss();
		       ConfirmLanguage();
		    }
		  }
		)
		 .setNegativeButton(getString(R.string.cancel), null)
		.show();
	}
	private void ConfirmLanguage(){
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.language))
	    .setMessage(getString(R.string.languagemsg))
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				config.AppHandler.sendEmptyMessage(config.EXIT_FINISH);
			}
		})
		 .setNegativeButton(getString(R.string.cancel), null)
		.show();
	}
	public void OnHome(View view){
		finish();
	}

}
