/*
 * Displays a privacy policy page bundled in the app's assets inside a WebView, and finishes the
 * activity when the close button is tapped.
 */
package com.game.minecraft.path;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class PolicyViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.policy_activity);

		WebView view = (WebView)findViewById(R.id.policyWebView);
		view.loadUrl("file:///android_asset/privacy_policy.html");

		((Button) findViewById(R.id.btnClosePolicy)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
