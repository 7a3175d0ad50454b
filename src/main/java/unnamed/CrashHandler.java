package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/** Appends an uncaught exception's stack trace to crash.log, then passes it on. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final File logFile;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Context context) {
        logFile = new File(context.getFilesDir(), "crash.log");
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Main installs a new handler at every onCreate: chain to the one before ours, not to ours.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
            out.println(new Date() + " in thread " + thread.getName());
            throwable.printStackTrace(out);
        } catch (IOException ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
