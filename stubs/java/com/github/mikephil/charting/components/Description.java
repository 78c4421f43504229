// Stand-in for MPAndroidChart's Description (MPAndroidChart 3.0.x is not served). Every caller
// turns it off, so no description text is drawn.
package com.github.mikephil.charting.components;

/**
 * No text setter, unlike MPAndroidChart's Description.
 */
public class Description extends ComponentBase {
}
