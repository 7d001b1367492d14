package com.ralnelor.market.diarios.core;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralnelor.market.diarios.controls.sectionlist.NavDrawerItem;
import com.ralnelor.market.diarios.core.activities.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashHandsOverToMainWhoseDrawerListsItsEntries() {
        Main main = AppTest.launch();

        ListAdapter drawer = ((ListView) main.findViewById(R.id.left_drawer)).getAdapter();
        assertEquals(3, drawer.getCount());
        assertEquals(main.getString(R.string.add_sites), ((NavDrawerItem) drawer.getItem(0)).getLabel());
        assertEquals(main.getString(R.string.my_newspapers), ((NavDrawerItem) drawer.getItem(1)).getLabel());
        assertEquals(main.getString(R.string.grid_menu_settings), ((NavDrawerItem) drawer.getItem(2)).getLabel());
    }
}
