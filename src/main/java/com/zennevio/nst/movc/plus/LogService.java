/*
 * Runs as a started Android service that keeps one logcat process writing a filtered, rotating log
 * file on external storage. On creation it makes the log folders and fixes the log path. It then
 * lists any logcat processes already running through "ps logcat", kills them by id, and starts a
 * new logcat from a background thread. That order matters, because the old processes are gone
 * before the new one opens the same file. The launched process is held in proc and destroyed with
 * the service.
 */
package com.zennevio.nst.movc.plus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 功能：service启动logcat获取系统日志
 */
public class LogService extends Service implements Runnable {
    private static final String TAG = "LogService";
    // logcat 命令参数，也可以输入logcat -h查看命令说明
    private static final String LOGCAT_CMD = "logcat";
    private static final String FORMAT = "threadtime";
    /**
     * Tag filter passed after -s: only these tags at or above the given level are kept and
     * everything else is silenced; exec later splits the string on spaces into separate arguments.
     */
    private static final String FLITER = "MFSdk:D MP:D MPC:D CallControl:D MFWSdk:D " + "DEBUG:I AndroidRuntime:E";
    /**
     * Passed to -r, which logcat reads as kilobytes per file before rotating; with -n 10 up to ten
     * rotated files are kept.
     */
    private static final String FILE_SIZE = "51200";
    private static final String FILE_COUNT = "10";
    private static final String KILL_CMD = "kill";
    private static final String PS_CMD = "ps logcat";

    private static final String LOG_FOLDER_NAME = "MOVC";
    private static final String LOG_FILE_NAME = "MOVC.log";
    private static final String REC_FOLDER_NAME = "recording";
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Fallback only; mkLogDir replaces it with the absolute path under the public external storage
     * folder before run reads it.
     */
    private String mLogPath = "/sdcard/MOVC/MOVC.log";
    Process proc = null;
    private final Runtime mRuntime;

    {
        mRuntime = Runtime.getRuntime();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mkLogDir();
        String logcatIds[];
        logcatIds = queryLogcat();
        killLogcat(logcatIds);
        startWriteLog();
    }

    @Override
    public void run() {
        // Keeps a second call to run from starting another logcat while proc still holds one.
        if (proc == null) {
            try {
                // Produces one string such as "logcat -v threadtime -f <path> -r 51200 -n 10 -s
                // MFSdk:D ...", which Runtime.exec splits on whitespace into arguments.
                String cmd = buildCmd(LOGCAT_CMD, "-v", FORMAT, "-f", mLogPath, "-r", FILE_SIZE, "-n", FILE_COUNT,
                        "-s", FLITER);
                proc = mRuntime.exec(cmd);
            } catch (IOException e) {
                Log.e(TAG, "start logcat error: ", e);
            }
        }
    }

    /**
     * 开启一个线程去启动 logcat获取系统日志
     */
    private void startWriteLog() {
        new Thread(this).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (proc != null) {
            proc.destroy();
            proc = null;
        }
    }

    /**
     * 创建目录
     */
    private void mkLogDir() {
        // mkdirs on the nested recording folder also creates the MOVC parent, so the second check
        // normally finds it already there.
        File rec_dir = Environment.getExternalStoragePublicDirectory(LOG_FOLDER_NAME + "/" + REC_FOLDER_NAME);
        if (!rec_dir.exists()) {
            rec_dir.mkdirs();
        }
        File dir = Environment.getExternalStoragePublicDirectory(LOG_FOLDER_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mLogPath = new File(dir, LOG_FILE_NAME).getAbsolutePath();
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, LogService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static String[] parseLogCatIds(final List<String> src) {
        if (src.size() == 0)
            return EMPTY_STRING_ARRAY;
        Pattern pattern = Pattern.compile("\\s+");
        final List<String> result = new ArrayList<String>(src.size());
        for (final String line : src) {
            final String filedValue[] = pattern.split(line);
            // Takes the second whitespace-separated column, the process id in ps output; for "root
            // 1234  1 ... logcat" this yields "1234"; each line is assumed to have at least two
            // columns.
            result.add(filedValue[1]);
        }
        return result.toArray(EMPTY_STRING_ARRAY);
    }

    private void killLogcat(final String[] logcatid) {
        if (logcatid.length > 0) {
            final String cmd = buildKillCmd(logcatid);
            try {
                final Process proc = mRuntime.exec(cmd);
                try {
                    // Waits for kill to finish so the old logcat processes are gone before
                    // startWriteLog launches the new one; an interrupt only cuts the wait short.
                    proc.waitFor();
                } catch (InterruptedException e) {
                    // Ignored.
                }
                proc.destroy();
            } catch (IOException e) {
                Log.e(TAG, "kill logcat error: ", e);
            }
        }
    }

    private String[] queryLogcat() {
        {
            Process proc = null;
            try {
                proc = mRuntime.exec(PS_CMD);
            } catch (IOException e) {
                Log.e(TAG, "Query logcat error: ", e);
            }
            if (proc == null)
                return EMPTY_STRING_ARRAY;

            final BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            final List<String> result = new ArrayList<String>();
            try {
                // skip the header line of ps output
                input.readLine();
                // Every remaining line describes one matching process; the lines are passed whole
                // to parseLogCatIds.
                for (String line; (line = input.readLine()) != null;) {
                    result.add(line);
                }
            } catch (IOException e) {
                Log.w(TAG, "parse command line error: ", e);
            } finally {
                proc.destroy();
                try {
                    input.close();
                } catch (IOException e) {
                    // Ignored.
                }
            }
            return result.size() == 0 ? EMPTY_STRING_ARRAY : parseLogCatIds(result);
        }
    }

    private static String buildKillCmd(final String[] logcatid) {
        return buildCmd(KILL_CMD, logcatid);
    }

    /**
     * Joins the command and its arguments with single spaces; for example, "kill" with {"12","34"}
     * gives "kill 12 34". Arguments are not quoted.
     */
    private static String buildCmd(final String REDIRCTING_CMD, final String... args) {
        final StringBuilder result = new StringBuilder();
        result.append(REDIRCTING_CMD);
        for (String argument : args) {
            result.append(' ').append(argument);
        }
        return result.toString();
    }
}
