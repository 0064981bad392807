/*
 * Catches uncaught exceptions and sends error reports as URL-encoded form POSTs to reportURL.
 * registerDefaultExceptionHandler makes a ZOMG instance the process-wide default handler, keeping
 * any earlier handler in previousHandler so uncaughtException can pass the throwable on after
 * queuing its report. Each reportError overload ends in the four-argument form. That form builds
 * and sends the request on a new thread and flattens the throwable, including its cause chain,
 * with appendException. The static fields are shared by all reports.
 */
package com.valbevan.wordventure;

import android.content.Context;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.util.Maps;

import java.util.Map;

public class ZOMG implements Thread.UncaughtExceptionHandler {

    /**
     * Read inside the background thread when the form is built, so the value at send time goes
     * into the "v" field.
     */
    public static String version;

    public static String reportURL = "http://reports.example/appcontent/zomg.php";

    /**
     * Set only when a different handler was the default at registration; otherwise stays null and
     * uncaughtException does nothing after reporting.
     */
    private static Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        Log.d("ZOMG", "uncaughtException: " + e.getMessage());
        reportError("uncaughtException", "uncaughtException", e);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, e);
        }
    }

    public static void registerDefaultExceptionHandler() {
        // The current default must be read before it is replaced, or the earlier handler could not
        // be chained.
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        final ZOMG zomg = new ZOMG();

        if (handler == null) {
            Log.d("ZOMG", "Setting ZOMG as default handler");
            Thread.setDefaultUncaughtExceptionHandler(zomg);
        } else if (!(handler instanceof ZOMG)) {
            Log.d("ZOMG", "Setting ZOMG as new embedded handler");
            // ZOMG reports first and then hands the same throwable to the handler that was set
            // before. Being the default itself, it is not installed again by a later call.
            previousHandler = handler;
            Thread.setDefaultUncaughtExceptionHandler(zomg);
        } else {
            Log.d("ZOMG", "Skipping because default handler is already ZOMG");
        }
    }

    public static void reportError(String clazz, String method, Throwable e) {
        reportError(clazz, method, e, null);
    }

    public static void reportError(final String clazz, final String method, final Throwable e, final String body) {
        // The send runs on its own thread, so the caller returns at once; Android also disallows
        // network calls on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpRequestFactory factory = new NetHttpTransport().createRequestFactory(new HttpRequestInitializer() {
                        public void initialize(HttpRequest request) {
                        }
                    });

                    StringBuilder eString = new StringBuilder();
                    appendException(eString, e);

                    // Form fields are c (class label), v (version), m (method), e (flattened
                    // trace) and, only when body is non-null, b.
                    Map<String, String> m = Maps.newHashMap();
                    m.put("c", clazz);
                    m.put("v", version);
                    m.put("m", method);
                    m.put("e", eString.toString());
                    if (body != null) {
                        m.put("b", body);
                    }
                    UrlEncodedContent content = new UrlEncodedContent(m);
                    Log.d("HA", "encoded content: " + content.getData().toString());

                    final HttpRequest request = factory.buildPostRequest(new GenericUrl(reportURL), content);
                    HttpResponse r = request.execute();
                    Log.d("ZOMG", "statusCode=" +  r.getStatusCode());
                    r.disconnect();
                    Log.d("ZOMG", "throwable=", e);
                } catch (Exception e1) {
                    Log.d("ZOMG", String.format("failed to report %s %s %s %s", clazz, method, e.getMessage(), e1.toString()));
                }
            }
        }).start();
    }

    public static void reportError(Context c, String method, Throwable e) {
        // A null context is reported under the fixed label "UnknownContext" rather than failing.
        if (c == null) {
            reportError("UnknownContext", method, e);
        } else {
            reportError(c.getClass().getName(), method, e);
        }
    }

    public static void reportError(Context c, String method, Throwable e, String body) {
        if (c == null) {
            reportError("UnknownContext", method, e, body);
        } else {
            reportError(c.getClass().getName(), method, e, body);
        }
    }

    /**
     * Writes a header line, one line per stack frame, then recurses into getCause under a "Caused
     * by:" heading. For example, an IllegalStateException with message "boom" and no cause gives
     * "java.lang.IllegalStateException: boom at ..." followed by its frames.
     */
    private static void appendException(StringBuilder builder, Throwable t) {

        // Append the exception type and message, followed by the stacktrace.
        if (t.getMessage() != null) {
            builder.append(t.getClass().getName() + ": " + t.getMessage() + " at ...\n");
        } else {
            // A null message leaves only the class name in the header.
            builder.append(t.getClass().getName() + " at ...\n");
        }

        StackTraceElement[] stackTraceArray = t.getStackTrace();
        int traceLength = stackTraceArray.length;
        for (int i = 0; i < traceLength; i++) {
            builder.append(stackTraceArray[i].toString() + "\n");
        }

        final Throwable cause = t.getCause();
        if (cause != null) {
            builder.append("\nCaused by:\n\n");
            appendException(builder, cause);
        }
    }

}
