/*
 * Mirrors Activity callbacks for results, back press, new intents and lifecycle steps, with the
 * same arguments.
 */
package com.belvitec.innotechgamesdk.listeners;

import android.content.Intent;

public interface IActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRestart();

    void onResume();

    void onStop();
}
