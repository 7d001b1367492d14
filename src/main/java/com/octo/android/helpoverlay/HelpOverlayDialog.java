package com.octo.android.helpoverlay;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;

import java.util.List;

/**
 * create() must run before getDrawView or getListPoints, or both return null.
 */
public abstract class HelpOverlayDialog extends Dialog {

	private Context mContext;
	private List<LabeledPoint> listPoints = null;
	private DrawView drawView;
	private String demoActivityId;

	public HelpOverlayDialog(Context context) {
		super(context, R.style.Theme_RoboDemo);
		mContext = context;
	}

	/**
	 * Create the help dialog presenting actions on specific views
	 * 
	 * @param listPoints
	 *            : list of points to describe helps to user
	 * @param activityId
	 *            : activity id used to record value in shared preferences
	 * @return The prepared dialog
	 */
	public Dialog create(List<LabeledPoint> listPoints, String activityId) {

		// The window feature must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_demo);

		// This is assigned before getDrawViewAdapter is called, so subclasses can read
		// getListPoints inside it.
		this.listPoints = listPoints;
		demoActivityId = activityId;

		drawView = (DrawView) findViewById(R.id.drawView_move_content_demo);
		drawView.setDrawViewAdapter(getDrawViewAdapter());
		drawView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (drawView.isAnimationTerminated()) {
					drawView.resetAnimation();
				} else {
					drawView.terminateAnimation();
				}
				// Writes to the same preferences file that RoboDemo reads, keyed by activity id,
				// so the overlay is marked as seen.
				SharedPreferences demoPrefs = mContext
						.getSharedPreferences(RoboDemo.SHARED_PREFERENCE_NAME,
								Context.MODE_PRIVATE);
				demoPrefs.edit().putBoolean(demoActivityId, true).commit();
				HelpOverlayDialog.this.dismiss();
			}

		});
		return this;
	}

	protected DrawView getDrawView() {
		return drawView;
	}

	protected List<LabeledPoint> getListPoints() {
		return listPoints;
	}

	public abstract DrawViewAdapter getDrawViewAdapter();


}
