package com.belvitec.innotechgamesdk.constants;

import android.app.Dialog;

import com.belvitec.innotechgamesdk.model.ServerInfoModel;
import com.belvitec.innotechgamesdk.model.UserModel;

/**
 * Shared SDK state.
 */
public class ConstantsValues {
    public static boolean IS_DEBUG = false;
    public static boolean IS_OFFICIAL = false;
    /**
     * Base URL of the SDK's API; runs and tests point it at a local server.
     */
    public static String BASE_URL = "https://api.game-sdk.example/user/v1/";
    public static UserModel userModel;
    public static ServerInfoModel serverInfoModel;
    public static Dialog loginDialog;
    public static Dialog payDialog;
    public static int heartbeatsNumber = 0;
}
