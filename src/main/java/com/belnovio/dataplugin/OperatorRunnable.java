/*
 * A Runnable that shows a long toast in the current context naming the operator id; it is meant to
 * be posted to the UI thread.
 */
package com.belnovio.dataplugin;

import android.widget.Toast;

import com.belnovio.android.util.Utility;

/** Tells the user that the detail page is not available for the TV's operator. */
final class OperatorRunnable implements Runnable {
	private final int operatorId;

	OperatorRunnable(PluginCallHandler handler, int operatorId) {
		this.operatorId = operatorId;
	}

	@Override
	public void run() {
		Toast.makeText(Utility.getCurrentContext(), "The detail page is not available for operator " + operatorId, Toast.LENGTH_LONG).show();
	}
}
