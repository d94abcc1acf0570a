/*
 * Process-wide logger that sends each message to three places: a text file named "logger" in the
 * app's files directory, Android's logcat at error level, and an optional listener that receives
 * LogLevel.E with "tag: message". init(Context) must run before getInstance, which throws
 * otherwise, while the static log and logFormatted helpers silently drop messages until then. File
 * writes run on AsyncTask background threads and serialise on the FileLog instance, and reads hand
 * their text to a Consumer once the background read finishes. An optional translator rewrites each
 * message before it reaches logcat and the listener.
 */
package com.zennera.wheresmystaff.lib_zennera.androidz.logging;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zennera.wheresmystaff.lib_zennera.core.contract.LogSink;
import com.zennera.wheresmystaff.lib_zennera.core.callback.BiConsumer;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Callbacks;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Consumer;
import com.zennera.wheresmystaff.lib_zennera.core.callback.Function;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Scanner;

public class Logger implements LogSink {

    private static Logger instance;

    private Logger(Context c) {
        fileLog = new FileLog(c);
    }

    public static Logger getInstance() {
        // Fails fast with a NullPointerException rather than returning null, so a caller that
        // skipped init finds out at its first call.
        if (instance == null) throw new NullPointerException("not initialised yet");
        return instance;
    }

    private FileLog fileLog;
    private BiConsumer<LogLevel, String> listener;
    private Function<String, String> translator;

    private String stackTraceOf(@Nullable Exception e) {
        if (e == null) return "";
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        // Newlines are removed so the whole trace fits inside the braces of the single exception
        // entry, with frames running together.
        return writer.toString().replace("\n", "");
    }

    public static void init(Context c) {
        // Later calls are ignored, so the first Context passed decides which files directory holds
        // the log.
        if (instance == null) instance = new Logger(c);
    }

    public static void log(String tag, String msg) {
        if (instance != null) {
            instance.log(tag, new String[]{msg});
        }
    }

    public static void logFormatted(String tag, String format, Object... args) {
        if (instance != null) {
            instance.log(tag, new String[]{String.format(format, args)});
        }
    }

    @SuppressWarnings("ResourceType")
    private String timestamp() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; fields are not zero-padded, so 9:05:03
        // prints as 9:5:3.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
    }

    /**
     * kilobytes caps how much is read from the start of the file, and 0 reads all of it; the
     * result arrives on the main thread through AsyncTask.onPostExecute.
     */
    public void readLog(int kilobytes, Consumer<String> result) {
        fileLog.readContentAsync(kilobytes, result);
    }

    public void setListener(BiConsumer<LogLevel, String> listener) {
        this.listener = listener;
    }

    public void setTranslator(Function<String, String> translator) {
        this.translator = translator;
    }

    public void logException(String tag, String message, Exception e) {
        if (message == null) message = "null msg in e";
        // The message is translated before the file write here, whereas log() writes the raw text
        // to the file and translates only for logcat and the listener.
        message = Callbacks.apply(translator, message, message);
        fileLog.appendAsync("@" + timestamp() + "_" + tag + ":: exception{" + stackTraceOf(e) + "}" + "\n" + "msg : {" + message + "}");

        Log.e(tag, message, e);
        Callbacks.accept(listener, LogLevel.E, tag + ": " + message);
    }

    @Override
    public void log(String tag, String... msgs) {
        // All messages share one file entry as an array string, so tag "net" with "a" and "b"
        // gives "@<timestamp>_net:: [a, b]", while logcat and the listener get each message
        // separately.
        fileLog.appendAsync("@" + timestamp() + "_" + tag + ":: " + Arrays.toString(msgs));

        for (String s : msgs) {
            s = Callbacks.apply(translator, s, s);
            Log.e(tag, s);
            Callbacks.accept(listener, LogLevel.E, tag + ": " + s);
        }
    }

    public boolean clearLog() {
        return fileLog.clear();
    }

    public enum LogLevel {E, V}

    private class FileLog {
        File file;

        public FileLog(Context c) {
            // The file is created up front; a failure is only printed, and a later read then
            // returns "file not found" until an append creates it.
            file = new File(c.getFilesDir().getAbsolutePath() + "/logger");
            if (!file.exists()) try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public String readContent(int kilobytes) {
            try {
                Scanner s = new Scanner(file);
                StringBuilder sb = new StringBuilder("");
                while (s.hasNextLine()) {
                    sb.append(s.nextLine());
                    sb.append("\n");
                    // The check runs after a whole line is added, so the result can pass the limit
                    // by up to one line: with kilobytes = 2, reading stops at the first line that
                    // pushes the length past 2048 characters.
                    if (kilobytes != 0 && sb.length() > kilobytes * 1024) break;
                }
                s.close();
                return sb.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return "file not found";
            }
        }

        public void readContentAsync(final int kilobytes, final Consumer<String> result) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return readContent(kilobytes);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    Callbacks.accept(result, s);
                }
            }.execute();
        }

        public void appendAsync(final String string) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    append(string);
                    return null;
                }
            }.execute();
        }

        public boolean clear() {
            try {
                // Opening a PrintWriter on the file truncates it to zero length; false comes back
                // only when the file cannot be opened.
                PrintWriter p = new PrintWriter(file);
                p.print("");
                p.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }

        public void append(final String string) {
            // Locking on this FileLog serialises the background appends so entries do not
            // interleave, and keeps the size check and the write together.
            synchronized (this) {
                try {
                    // Once the file passes 50 KB (51200 bytes) it is wiped before the next entry,
                    // so it holds at most about 50 KB plus one entry and older history is lost.
                    if (file.length() > 50 * 1024) clear();
                    FileWriter fw = new FileWriter(file, true);
                    fw.append(string + "\n");
                    fw.flush();
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
