/*
 * Starts the app through AppTest.launch and checks that the resulting Main's drawer lists exactly
 * its three fixed entries, in order: add sites, my newspapers and settings.
 */
package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;

import com.ralnelor.market.diarios.core.activities.Main;

import java.util.List;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashHandsOverToMainWhoseDrawerListsItsEntries() {
		Main main = AppTest.launch();
		assertEquals(List.of(main.getString(R.string.add_sites), main.getString(R.string.my_newspapers),
				main.getString(R.string.grid_menu_settings)), AppTest.labels(AppTest.list(main, R.id.left_drawer)));
	}
}
