/*
 * Shows a frameless pause dialog whose three image buttons each report a fixed action code (0, 1
 * or 2) to a listener and then close it. The listener and context are set only through
 * newInstance, and the dialog relies on both. onAttach closes the dialog when there is no
 * listener, and onCreateView builds no view when there is no context. Cancelling the dialog
 * reports code 0, the same code as the continue button.
 */
package com.game.minecraft.path;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class PauseDlg extends DialogFragment {
	public interface OnPauseActionListener{
		public void onAction(int actionId);
	}

	private Context context;
	private OnPauseActionListener listener;

	public static PauseDlg newInstance(Context ctx, OnPauseActionListener listener){
		PauseDlg dialog = new PauseDlg();
		dialog.listener = listener;
		dialog.context = ctx;
		return dialog;
	}

	@Override
	public void onAttach(Activity a) {
		super.onAttach(a);
		// A fragment that the framework rebuilds from saved state goes through the no-argument
		// constructor, so it has no listener here and closes itself at once.
		if(listener == null) {
			dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// The second setStyle call replaces the first, so the dialog ends up frameless with this
		// theme.
		setStyle(STYLE_NO_FRAME, R.style.WindowTitleBackground);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(context == null){
			return null;
		}

		// The font is loaded from assets each time the view is built and is applied only to the
		// title text.
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/minecraftia.ttf");

		View result = inflater.inflate(R.layout.pause_dlg, container, false);
		((TextView) result.findViewById(R.id.tvPause)).setTypeface(tf);
		((ImageView) result.findViewById(R.id.btnContinue)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null){
					// The listener runs before dismiss, so it acts while the dialog is still
					// showing.
					listener.onAction(0);
					dismiss();
				}
			}
		});
		((ImageView) result.findViewById(R.id.btnMenu)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null){
					listener.onAction(1);
					dismiss();
				}
			}
		});
		((ImageView) result.findViewById(R.id.btnRepeat)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listener != null){
					listener.onAction(2);
					dismiss();
				}
			}
		});
		return result;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Back or a touch outside the dialog reports 0, which resumes just as the continue button
		// does.
		if(listener != null){
			listener.onAction(0);
		}
	}
}
