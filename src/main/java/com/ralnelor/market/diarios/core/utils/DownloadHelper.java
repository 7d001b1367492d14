package com.ralnelor.market.diarios.core.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

public class DownloadHelper {
	/**
	 * Hands the file to the system's DownloadManager where it is available, else to a browser.
	 * Throws when neither takes it.
	 */
	public void execute(Context context, String url) throws Exception {
		if (CompatUtils.isDownloadManagerAvailable(context)) {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
					URLUtil.guessFileName(url, null, null));
			((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		} else {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
