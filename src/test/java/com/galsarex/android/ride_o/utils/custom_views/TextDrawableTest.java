/*
 * Checks under Robolectric that a TextDrawable built with a text and a color fills its paint with
 * that color.
 */
package com.galsarex.android.ride_o.utils.custom_views;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextDrawableTest {

    @Test
    public void fillsWithTheBuildersColor() {
        assertEquals(Color.RED, TextDrawable.builder().build("2", Color.RED).getPaint().getColor());
    }
}
