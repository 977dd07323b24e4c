/*
 * Each flag starts true and is public and mutable, so a host can clear one before init.
 */
package com.belvitec.innotechgamesdk.constants;

/**
 * Which plugins InnotechSDK.init builds.
 */
public class SDKConfig {
    public static boolean Google_SignIn_Open = true;
    public static boolean Google_Pay_Open = true;
    public static boolean Facebook_SignIn_Open = true;
}
