package com.octo.android.helpoverlay;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Layout;

/**
 * Describes the interaction between a view and DrawView (overlay to be placed
 * on a view).
 * 
 */
public interface DrawViewAdapter {

    /**
     * @param index
     *            index of the point to show on the view
     * @return the Point associated to the given index
     */
    Point getTextPointAt(int index);

    /**
     * @param index
     *            index of the point to retrieved associated text
     * @return the associated Layout for the requested index
     */
    Layout getTextLayoutAt(int index);

    /**
     * @return the count of objects consisting of a couple of {@link Point} and
     *         {@link Drawable}
     */
    int getPointsCount();

    /**
     * @param index
     *            index of the point
     * @return the associated Drawable for the requested index
     */
    Drawable getDrawableAt(int index);
}
