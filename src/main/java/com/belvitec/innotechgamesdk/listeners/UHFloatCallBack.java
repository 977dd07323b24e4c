/*
 * Two callbacks without arguments or results: one for show, one for hide.
 */
package com.belvitec.innotechgamesdk.listeners;

public interface UHFloatCallBack {
    void show();

    void hide();
}
