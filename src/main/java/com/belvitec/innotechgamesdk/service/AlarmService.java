/*
 * Each start command sends a heartbeat through InnotechMethod.heart, whose result is only logged,
 * bumps the shared heartbeatsNumber and sets a one-shot alarm that starts this service again after
 * 300000 ms. The beats therefore continue as a chain of restarts. Request code 0 with
 * FLAG_UPDATE_CURRENT yields one PendingIntent, so each new alarm replaces a pending one instead
 * of adding another. START_STICKY asks the system to restart the service if it is killed.
 */
package com.belvitec.innotechgamesdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.util.L;

/**
 * The heartbeat: each run sends heart, counts the beat and asks AlarmManager for the next run.
 */
public class AlarmService extends Service {
    static final long INTERVAL_MILLIS = 5 * 60 * 1000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        InnotechMethod.heart(this, new IInnotechSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                L.e("heart " + code + ": " + msg);
            }
        });
        ConstantsValues.heartbeatsNumber++;
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent next = PendingIntent.getService(this, 0, new Intent(this, AlarmService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL_MILLIS, next);
        return START_STICKY;
    }
}
