// Stand-in for MPAndroidChart's Legend (MPAndroidChart 3.0.x is not served). Every caller turns it
// off, so no legend is drawn.
package com.github.mikephil.charting.components;

/**
 * No legend setters, unlike MPAndroidChart's Legend.
 */
public class Legend extends ComponentBase {
}
