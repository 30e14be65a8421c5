// Stand-in for AndBase's AbAlertDialogFragment (AndBase is not served on Maven Central): an
// AlertDialog with a title, a message and OK/cancel buttons that call the listener.
package com.ab.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AbAlertDialogFragment extends DialogFragment {

	public interface AbDialogOnClickListener {
		void onPositiveClick();

		void onNegativeClick();
	}

	private AbDialogOnClickListener mListener;

	public static AbAlertDialogFragment newInstance(String title, String message, AbDialogOnClickListener listener) {
		AbAlertDialogFragment f = new AbAlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		f.setArguments(args);
		f.mListener = listener;
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message"))
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onPositiveClick();
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onNegativeClick();
						}
					}
				}).create();
	}
}
