// Stand-in for AndBase's AbDialogUtil (AndBase is not served on Maven Central).
package com.ab.util;

import android.app.Activity;
import android.content.Context;

import com.ab.fragment.AbAlertDialogFragment;

public class AbDialogUtil {

	/** Shows a title, a message and OK/cancel buttons; context must be an Activity. */
	public static AbAlertDialogFragment showAlertDialog(Context context, String title, String message,
			AbAlertDialogFragment.AbDialogOnClickListener listener) {
		AbAlertDialogFragment dialog = AbAlertDialogFragment.newInstance(title, message, listener);
		dialog.show(((Activity) context).getFragmentManager(), "dialog");
		return dialog;
	}
}
