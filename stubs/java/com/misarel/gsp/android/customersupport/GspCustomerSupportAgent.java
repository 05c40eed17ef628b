/*
 * Both dialog buttons have null listeners, so they only dismiss it.
 */
package com.misarel.gsp.android.customersupport;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

/**
 * Stand-in for the outside customer-support (feedback) service: shows a plain feedback dialog and
 * sends nothing anywhere.
 */
public class GspCustomerSupportAgent {
	private static final GspCustomerSupportAgent instance = new GspCustomerSupportAgent();

	public static GspCustomerSupportAgent getInstance() {
		return instance;
	}

	public void showJiraFeedbackMainActivity(Context context) {
		EditText text = new EditText(context);
		text.setHint("Describe the problem");
		new AlertDialog.Builder(context)
				.setTitle("Feedback")
				.setView(text)
				.setPositiveButton("Send", null)
				.setNegativeButton("Cancel", null)
				.show();
	}
}
