// Stand-in for MPAndroidChart's Easing (MPAndroidChart 3.0.x is not served). The charts here do
// not animate, so the option is only a name a caller passes.
package com.github.mikephil.charting.animation;

public class Easing {

    /**
     * Only EaseOutBounce exists here; MPAndroidChart's EasingOption offers many easing curves.
     */
    public enum EasingOption {
        EaseOutBounce
    }
}
