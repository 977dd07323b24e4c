/*
 * Called when a progress dialog is cancelled; ProgressSubscriber then unsubscribes.
 */
package com.belvitec.innotechgamesdk.progress;

public interface ProgressCancelListener {
    void onCancelProgress();
}
