/*
 * Shows a frameless rating prompt that cannot be cancelled and offers yes, no and later buttons.
 * Each button closes the dialog and then calls the matching listener method. Like the pause
 * dialog, it is built only through newInstance: it closes itself when attached without a listener,
 * and it builds no view without a context. The Minecraftia font from assets is applied to the
 * prompt text and to all three buttons.
 */
package com.game.minecraft.path;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class RateMeDlg extends DialogFragment{
	public interface RateMeListener{
		public void onYes();
		public void onNo();
		public void onLater();
	}

	private RateMeListener listener;
	private Context context;

	public static RateMeDlg newInstance(RateMeListener listener, Context context){
		RateMeDlg dialog = new RateMeDlg();
		dialog.listener = listener;
		dialog.context = context;

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(context == null){
			return null;
		}

		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/minecraftia.ttf");

		View result = inflater.inflate(R.layout.rate_dlg, container, false);
		((TextView) result.findViewById(R.id.textView1)).setTypeface(tf);

		Button btnYes = (Button)result.findViewById(R.id.btnYes);
		btnYes.setTypeface(tf);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the pause dialog, this one dismisses itself first, so the callback runs
				// after the close is requested.
				dismiss();
				if(listener != null) {
					listener.onYes();
				}
			}
		});

		Button btnNo = (Button)result.findViewById(R.id.btnNo);
		btnNo.setTypeface(tf);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if(listener != null) {
					listener.onNo();
				}
			}
		});

		Button btnLater = (Button)result.findViewById(R.id.btnLater);
		btnLater.setTypeface(tf);
		btnLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if(listener != null) {
					listener.onLater();
				}
			}
		});

		return result;
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// A fragment rebuilt from saved state has no listener and closes itself.
		if(listener == null) {
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back and outside touches are ignored, so one of the three buttons must be used to close
		// the dialog.
		setCancelable(false);
		setStyle(STYLE_NO_TITLE, 0);
		setStyle(STYLE_NO_FRAME, R.style.WindowTitleBackground);
	}
}
