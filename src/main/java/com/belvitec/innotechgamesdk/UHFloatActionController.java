/*
 * Relays show and hide requests for the floating ball to whichever UHFloatCallBack was registered
 * last, through one lazily created shared instance.
 */
package com.belvitec.innotechgamesdk;

import com.belvitec.innotechgamesdk.listeners.UHFloatCallBack;

/**
 * 这个类是用来控制浮球显示及隐藏的，通过CallBack中的实现类
 */
public class UHFloatActionController {
    private static UHFloatActionController instance;

    private UHFloatActionController() {
    }

    public static UHFloatActionController getInstance() {
        if (instance == null) {
            instance = new UHFloatActionController();
        }
        return instance;
    }

    private UHFloatCallBack uhFloatCallBack;

    /**
     * Replaces any earlier callback; until one is registered, show and hide are silently ignored.
     */
    public void registerFloatCallBack(UHFloatCallBack callBack) {
        this.uhFloatCallBack = callBack;
    }

    public void hide() {
        if (uhFloatCallBack != null) {
            uhFloatCallBack.hide();
        }
    }

    public void show() {
        if (uhFloatCallBack != null) {
            uhFloatCallBack.show();
        }
    }
}
