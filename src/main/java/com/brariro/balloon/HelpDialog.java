/*
 * A dialog showing scrollable help text, the installed version name of com.brariro.balloon and an
 * OK button that dismisses it, while the game model is set to paused for as long as it is shown.
 */
package com.brariro.balloon;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class HelpDialog extends Dialog implements android.view.View.OnClickListener {
	private Button helpOKButton;
	

	public HelpDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help);	
		helpOKButton=(Button)findViewById(R.id.help_ok_button);
		this.setTitle(R.string.help_text_heading);
		TextView tv=(TextView)findViewById(R.id.help_textview);
		tv.setMovementMethod(new ScrollingMovementMethod());
		TextView versionTextView=(TextView)findViewById(R.id.help_version_textview);
		PackageManager manager = this.getContext().getPackageManager();
		try {
			// If the package lookup fails, the stack trace is printed and the version view keeps
			// its layout text.
			PackageInfo info = manager.getPackageInfo(
					"com.brariro.balloon", 0);
			versionTextView.setText(info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		helpOKButton.setOnClickListener(this);
	}
	 @Override
		protected void onStart() {
		 super.onStart();
		 // Paused while shown. onStop always sets running, whatever state was in effect before
		 // the dialog opened.
		 GameModel.setState(GameModel.STATE_PAUSED);
		}
	  @Override
		protected void onStop() {
		  super.onStop();
		  GameModel.setState(GameModel.STATE_RUNNING);
		}
	@Override
	public void onClick(View v) {

		// Only the OK button is handled; clicks from other ids are ignored.
		switch (v.getId()){
		case (R.id.help_ok_button):this.dismiss();break;
		}	
	}

}
