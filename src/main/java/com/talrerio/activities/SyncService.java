/*
 * Runs the sync sources named in a start intent in the background. Each intent carries a list of
 * names under "name". A worker thread builds the matching source with its config and listener and
 * hands it to the common or LO manager to run. A start is refused when Wi-Fi-only sync is set and
 * Wi-Fi is down. A static partial wake lock keeps the CPU awake while sources run, and
 * CancelPowerTaskReceiver releases it, either from the timer set with 3600000 ms or from the
 * broadcast sent in onDestroy.
 */
package com.talrerio.activities;

import TalreRio.SyncConfig.SourceConfig;
import TalreRio.SyncConfig.SysConfig;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceCommon;
import TalreRio.SyncCore.SyncManager.SyncSource.SyncSourceLO;
import TalreRio.SyncCore.SyncManager.SyncSourceManagerFactory;
import TalreRio.Util.Log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.telvatix.config.CallLogSourceConfig;
import com.telvatix.config.ContactSourceConfig;
import com.telvatix.config.PhotoSourceConfig;
import com.telvatix.config.SmsSourceConfig;
import com.telvatix.config.SystemConfig;
import com.telvatix.preferences.SyncPreferences;
import com.telvatix.syncsource.CallLogSyncListener;
import com.telvatix.syncsource.CallLogSyncSource;
import com.telvatix.syncsource.ContactSyncListener;
import com.telvatix.syncsource.ContactSyncSource;
import com.telvatix.syncsource.PhotoSyncListener;
import com.telvatix.syncsource.PhotoSyncSource;
import com.telvatix.syncsource.SmsSyncListener;
import com.telvatix.syncsource.SmsSyncSource;
import com.telvatix.syncsource.SysListener;
import com.telvatix.util.DbHelper;
import com.telvatix.util.SystemUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class SyncService extends Service {

    /**
     * Static so the receiver can release it. Null means this class holds no lock, and that is what
     * lets the next start acquire a new one.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * 根据配置初始化日志
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Log.out is static, so logging is configured once per process. Level mapping from the
        // setting: 0 → OFF, 1 → DEBUG, 2 → ERROR; any other value leaves the level unchanged.
        if (Log.out == null) {
            SyncPreferences.load(this);
            int newlevel = SyncPreferences.getspin_log();
            if (newlevel == 0)
                Log.setLogLevel(Log.OFF);
            else if (newlevel == 1)
                Log.setLogLevel(Log.DEBUG);
            else if (newlevel == 2)
                Log.setLogLevel(Log.ERROR);

            boolean toConsole = SyncPreferences.getLogConsole();
            String logPath = null;
            if (SyncPreferences.getLogFile())
                logPath = SyncPreferences.getLogPath();

            Log.setLog(toConsole, logPath);
        }

    }

    @Override
    public IBinder onBind(Intent i) {
        // Returning null means clients cannot bind; the service is driven only by startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SyncPreferences.load(this);
        // With Wi-Fi-only sync on and no Wi-Fi connection, no source is started and the service
        // stops itself.
        if (SyncPreferences.getWifiSync() && (!SystemUtil.isWifiConnected(this))) {
            Toast.makeText(this, R.string.no_wifi_available, Toast.LENGTH_SHORT).show();

            stopSelf();
            return START_STICKY;
        }
        // A null intent is skipped, so no source is started.
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            final SysListener sysListener = SysListener.getInst(this);
            // Building and starting sources runs off the main thread; bundle and sysListener are
            // captured as finals for it.
            new Thread() {
                public void run() {
                    SysConfig sysConfig = SystemConfig.getInst(SyncService.this);
                    // Without a system config no source is started and the service stops itself.
                    if (sysConfig != null) {
                        ArrayList<String> list = bundle.getStringArrayList("name");
                        Iterator<String> iterator = list.iterator();
                        // A name matching none of the four cases is skipped. Each match builds a
                        // new source and sets the shared SysListener on its manager before
                        // starting it.
                        while (iterator.hasNext()) {
                            String name = iterator.next();
                            if (name.equals("contact")) {
                                SourceConfig sourceConfig = ContactSourceConfig.getInst(SyncService.this);
                                SyncSourceCommon syncSource = new ContactSyncSource(
                                        SyncService.this, sourceConfig,
                                        ContactSyncListener.getInst(SyncService.this));
                                SyncSourceManagerFactory.getSyncSourceCommonManager().setSysListener(sysListener);
                                SyncSourceManagerFactory.getSyncSourceCommonManager().startSyncThread(syncSource, sysConfig);
                            } else if (name.equals("sms")) {
                                SourceConfig sourceConfig = SmsSourceConfig.getInst(SyncService.this);
                                SyncSourceCommon syncSource = new SmsSyncSource(
                                        SyncService.this, sourceConfig, SmsSyncListener.getInst(SyncService.this));
                                SyncSourceManagerFactory.getSyncSourceCommonManager().setSysListener(sysListener);
                                SyncSourceManagerFactory.getSyncSourceCommonManager().startSyncThread(syncSource, sysConfig);
                            } else if (name.equals("photo")) {
                                SourceConfig sourceConfig = PhotoSourceConfig.getInst(SyncService.this);
                                SyncSourceLO syncSource = new PhotoSyncSource(
                                        SyncService.this, sourceConfig,
                                        PhotoSyncListener.getInst(SyncService.this));
                                SyncSourceManagerFactory.getSyncSourceLOManager().setSysListener(sysListener);
                                SyncSourceManagerFactory.getSyncSourceLOManager().startSyncThread(syncSource, sysConfig);
                            } else if (name.equals("callLog")) {
                                SourceConfig sourceConfig = CallLogSourceConfig.getInst(SyncService.this);
                                SyncSourceCommon syncSource = new CallLogSyncSource(
                                        SyncService.this, sourceConfig, CallLogSyncListener.getInst(SyncService.this));
                                SyncSourceManagerFactory.getSyncSourceCommonManager().setSysListener(sysListener);
                                SyncSourceManagerFactory.getSyncSourceCommonManager().startSyncThread(syncSource, sysConfig);
                            }
                        }
                        list.clear();

                        // Acquired only while the static is null, so later starts while a lock
                        // exists neither take another lock nor set another timer. 3600000 ms is 60
                        // × 60 × 1000, one hour.
                        if (wakeLock == null) {
                            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            // 创建一个WakeLock
                            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock");
                            // 获得WakeLock
                            wakeLock.acquire();

                            // 唤醒一个小时后，创建取消电源锁任务闹钟
                            Intent i = new Intent(SyncService.this, CancelPowerTaskReceiver.class);
                            SystemUtil.setCancelPowerTaskTimer(SyncService.this.getApplicationContext(),
                                    3600000L, i);
                        }
                    } else
                        stopSelf();
                }
            }.start();
        }
        // If the process is killed, the platform restarts the service and redelivers the last
        // intent, so its names are started again.
        return START_REDELIVER_INTENT;

    }

    /**
     * 退出服务调用接口
     */
    @Override
    public void onDestroy() {
        // The database is closed only when no transaction is open.
        if (!DbHelper.getInst(this).inTransaction()) {
            DbHelper.Close();
        }

        // An explicit broadcast to CancelPowerTaskReceiver releases the wake lock and cancels the
        // pending timer at once, instead of waiting for the hour to pass.
        Intent i = new Intent(this, CancelPowerTaskReceiver.class);
        sendBroadcast(i);

        super.onDestroy();
    }

    public static class CancelPowerTaskReceiver extends BroadcastReceiver {

        // 释放电源锁并取消定时任务
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the static after release lets the next onStartCommand acquire a new lock;
            // an absent or unheld lock is left alone.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
            // 取消闹钟
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // AlarmManager.cancel removes alarms whose PendingIntent matches this one, so the
            // timer is cancelled only if it was set with an equal broadcast to this receiver.
            Intent newintent = new Intent(context, CancelPowerTaskReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, newintent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }
}
