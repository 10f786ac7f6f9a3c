/*
 * Copies the device log into a cache file every ten seconds. When the class loads, it picks one of
 * two log files, flips a preference so that the next load picks the other one, and empties the
 * chosen file. Each handled intent dumps the current logcat buffer with an app version header,
 * appends it to that file and clears the buffer. It then starts a thread that waits ten seconds
 * and starts the service again while mIsServiceWorking is true. Calling stop() clears that flag
 * and ends the cycle after the pending wait.
 */
package com.zentetor.consumer.fx.application;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.zentetor.consumer.fx.utils.Logger;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class LogService extends IntentService {

    protected final static String LOG_TAG = LogService.class.getSimpleName();

    /**
     * Set once per class load by the static block and shared by every handled intent; it stays
     * null if the block fails before the assignment.
     */
    private static File mLogFile;
    /**
     * Set true at the start of each handled intent, cleared by stop(), and read by the restart
     * thread after its sleep.
     */
    private static boolean mIsServiceWorking;

    // Alternates between two log files on each load and clears the chosen one
    static {
        try {
            Context context = FlirFxApplication.getContext();

            SharedPreferences preferences = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
            // Worked case: on the first load the preference is missing, so the first file is
            // chosen and false is stored; on the next load the second file is chosen and true is
            // stored.
            boolean useFirstFile = preferences.getBoolean("write_to_first_log_file", true);
            String fileName = useFirstFile ? "flir_first_logs.txt" : "flir_second_logs.txt";
            // commit writes synchronously, so the flipped choice is on disk before this load
            // continues.
            preferences.edit().putBoolean("write_to_first_log_file", !useFirstFile).commit();

            File cacheDir = StorageUtils.getCacheDirectory(context);
            File logFile = new File(cacheDir, "tempCache");
            if (!logFile.exists()) {
                // mkdirs also creates any missing parent directories of "tempCache".
                logFile.mkdirs();
            }

            mLogFile = new File(logFile, fileName);

            // Truncates the chosen file so that each class load starts it empty; later dumps only
            // append.
            if (mLogFile.exists()) {
                PrintWriter writer = new PrintWriter(mLogFile);
                writer.print("");
                writer.close();
            }
        }
        catch (Exception ex) {
            Logger.e(LOG_TAG, "failed initializing log service, " + ex.getMessage());
        }
    }

    public LogService() {
        super(LogService.class.getSimpleName());
    }

    public LogService(String name) {
        super(LogService.class.getSimpleName());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        try {
            mIsServiceWorking = true;
            // -d dumps the buffer and exits, so readLine reaches end of stream; "-v long" is the
            // output format and "*:V" takes every tag at verbose level.
            String command = "logcat -d -v long *:" + "V";
            Process mLogcatProc = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(mLogcatProc.getInputStream()));
            String line;
            StringBuilder builder = new StringBuilder();

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            builder.append("App version = " + version + "\n");

            while ((line = reader.readLine()) != null) {
                builder.append(line + "\n");
            }

            // Opened in append mode so that successive dumps in the same run build up in one file.
            BufferedWriter writer = new BufferedWriter(new FileWriter(mLogFile, true));
            writer.append(builder.toString());
            writer.close();

            // Clears the log buffer so the next dump holds only lines logged after this one.
            Runtime.getRuntime().exec("logcat -c");

            // Only reached when every step above succeeded; any exception skips it, so no restart
            // is scheduled and the cycle ends.
            restartLogService();
        }
        catch (Exception ex) {
            Logger.e(LOG_TAG, "failed writing to log file, " + ex.getMessage());
        }
    }

    private void restartLogService() {
        Thread restartLogService = new Thread(new Runnable() {

            // 10000 milliseconds, that is ten seconds between dumps.
            private static final int INTERVAL = 10000;

            @Override
            public void run() {
                try {
                    Thread.sleep(INTERVAL);
                    // Checked after the sleep, so a stop() during the wait prevents the restart.
                    if (mIsServiceWorking) {
                        startService(new Intent(getApplicationContext(), LogService.class));
                    }
                }
                catch (Exception ex) {
                    Logger.e(LOG_TAG, "failed restarting log service, " + ex.getMessage());
                }
            }
        });

        restartLogService.start();
    }

    /**
     * Does not interrupt a dump in progress; it only stops the next restart.
     */
    public static void stop() {
        mIsServiceWorking = false;
    }
}
