/*
 * Single-method callback interface; implementers supply the no-argument onLoadMore behaviour.
 */
package com.daltatix.VFitCi.utility;

public interface OnLoadMoreListener {
    void onLoadMore();
}
