package com.daltatix.VFitCi.utility;

/**
 * Swipe directions a caller can allow: all, one side, or none.
 */
public enum SwipeDirection {
    all, left, right, none ;
}
