/*
 * A base service that holds a partial wake lock from onCreate until onDestroy, so the CPU keeps
 * running during playback. It also hands out a ReaderBinder exposing the instance. Subclasses
 * return that binder from onBind and call super.onDestroy last to release the lock.
 */
package com.galvifen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

public class ReaderService extends Service {

    private PowerManager.WakeLock wakeLock=null;

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ReaderService.class.getName() + "galvifen-wakeLock");
        // The lock is acquired without a timeout and is held until onDestroy.
        wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        if(wakeLock!=null){
            wakeLock.release();
            wakeLock=null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class ReaderBinder extends Binder{
        /**
         * Package-private, so only classes in com.galvifen.service can reach the service through the
         * binder.
         */
        ReaderService getService(){
            return ReaderService.this;
        }
    }
}
