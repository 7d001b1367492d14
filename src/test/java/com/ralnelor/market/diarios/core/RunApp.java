/*
 * Renders one activity for inspection. The decor view is walked by dump, which prints every view,
 * and is also drawn into a bitmap the size of its laid-out bounds. Native graphics mode is what
 * lets Robolectric draw real pixels into that bitmap.
 */
package com.ralnelor.market.diarios.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.view.*;
import android.widget.TextView;

import java.io.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.annotation.*;

/** Runs the app (AppTest.launch, or -Dactivity=CLASS), prints its views, writes a screenshot; not in `mvn test`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	@Test
	public void run() throws Exception {
		String name = System.getProperty("activity", "");
		// A named class must be an Activity subclass or asSubclass throws; the intent names the
		// same class within the application's package.
		Activity activity = name.isEmpty() ? AppTest.launch() : Robolectric.buildActivity(Class.forName(name)
				.asSubclass(Activity.class), new Intent().setClassName(RuntimeEnvironment.getApplication(), name)).setup().get();
		AppTest.idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + activity.getClass().getName() + " title=\"" + activity.getTitle() + "\"");
		dump(root, "");
		// createBitmap throws when width or height is zero, so the decor view must be laid out by
		// this point.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
		// mkdirs creates target/screenshots on first use; a later run for the same activity
		// overwrites its PNG.
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("=== screenshot: " + out.getAbsolutePath());
	}

	/**
	 * Prints one line per view, depth first, indenting each level by two spaces. Id names come
	 * from resources, and visible views print no visibility tag.
	 */
	private static void dump(View v, String indent) {
		String id = v.getId() == View.NO_ID ? "" : " id/" + v.getResources().getResourceEntryName(v.getId());
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		String vis = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INVISIBLE";
		System.out.println(indent + v.getClass().getName() + id + text + vis + " [" + v.getLeft() + "," + v.getTop()
				+ " " + v.getWidth() + "x" + v.getHeight() + "]");
		// The instanceof check in the loop condition ends the recursion at leaf views.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
