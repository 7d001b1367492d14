/*
 * Collects help targets, each a view or a screen point with a message, and shows them together in
 * a help-overlay dialog. The showOn methods post a runnable that resolves the target's point,
 * appends it to the shared list and calls displayHelpIfNeeded. That call skips the dialog when the
 * library reports the given id as never-show-again. The list is never cleared, so each later
 * display includes every target added before.
 */
package com.ralnelor.market.diarios.core.dialogs;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;

import com.octo.android.helpoverlay.HelpOverlayDialog;
import com.octo.android.helpoverlay.LabeledPoint;
import com.octo.android.helpoverlay.RoboDemo;
import com.octo.android.helpoverlay.items.ActionItemTarget;
import com.octo.android.helpoverlay.items.Target;
import com.octo.android.helpoverlay.items.ViewTarget;

import java.util.ArrayList;
import java.util.List;

public class HelpOverlay {
	/**
	 * Each constructor sets either view or point; displayHelpIfNeeded uses the view when it is
	 * non-null and otherwise the point.
	 */
	public static class HelpView {
		public View	view;
		public Point	point;
		public final String	helpMessage;
		
		public HelpView(View view, String helpMessage) {
			super();
			this.view = view;
			this.helpMessage = helpMessage;
		}
		
		public HelpView(Point point, String helpMessage) {
			super();
			this.point = point;
			this.helpMessage = helpMessage;
		}
	}

	private List<HelpView>	views;
	
	/**
	 * Creates the list on first use, so at least one view must be added before displayHelpIfNeeded
	 * iterates it.
	 */
	public void addHelpView(HelpView view) {
		if (views == null)
			views = new ArrayList<HelpView>();
		views.add(view);
	}

	public void showHelpAgain(Activity context, String activityId) {
		RoboDemo.showAgain(context, activityId);
	}
	
	public void showOnActionBarItem(final Activity context, final int itemId, final String message,
		final String preferenceId)
	{
		// Posting defers the target lookup to a later message on this thread's looper; any
		// exception is printed and no help is shown.
		new Handler().post(new Runnable() {
			public void run() {
				try {
					ActionItemTarget target = new ActionItemTarget(context, itemId);
					addHelpView(new HelpView(target.getPoint(), message));
					displayHelpIfNeeded(context, preferenceId);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void showOnView(final Activity context, final View view, final String message,
		final String preferenceId)
	{
		new Handler().post(new Runnable() {
			public void run() {
				try {
					Target target = new ViewTarget(view);
					addHelpView(new HelpView(target.getPoint(), message));
					displayHelpIfNeeded(context, preferenceId);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void displayHelpIfNeeded(Activity context, String activityId) {
		boolean neverShowDemoAgain = RoboDemo.isNeverShowAgain(context, activityId);
		if(!neverShowDemoAgain) {
			ArrayList<LabeledPoint> arrayListPoints = new ArrayList<LabeledPoint>();
			for(HelpView view: this.views) {
				arrayListPoints.add((view.view != null) ? new LabeledPoint(view.view, view.helpMessage) :
					new LabeledPoint(view.point, view.helpMessage));
			}
			// A fresh dialog is built on each call, and activityId keys its never-show-again
			// setting.
			HelpOverlayDialog ikHelp = new IkHelpOverlayDialog(context);
			ikHelp.create(arrayListPoints, activityId);
			ikHelp.show();
		}
	}
}
