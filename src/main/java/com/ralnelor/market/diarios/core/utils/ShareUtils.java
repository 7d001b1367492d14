/*
 * Builds a mail intent addressed to the configured contact address, with a subject that contains
 * the app name, and lets the user choose the mail app.
 */
package com.ralnelor.market.diarios.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralnelor.market.diarios.core.R;

public class ShareUtils {
	/**
	 * Lets the user write to the contact address with a mail app.
	 */
	public static void gotoContactMail(Activity activity) {
		// ACTION_SENDTO with a mailto: URI limits the choice to apps that handle mail.
		Intent mail = new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + activity.getString(R.string.contact_mail)));
		mail.putExtra(Intent.EXTRA_SUBJECT,
				activity.getString(R.string.contact_subject, activity.getString(R.string.app_name)));
		// createChooser shows the picker every time, titled with R.string.contact.
		activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.contact)));
	}
}
