/*
 * Checks that ZOMG's crash reports reach a local content server as decoded form fields, and that
 * the app's uncaught-exception handler reports once before passing the throwable to the handler
 * installed earlier. Each test starts the server first, then stops it and puts back the default
 * uncaught-exception handler.
 */
package com.valbevan.wordventure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZOMGTest extends AppTestBase {
    /**
     * Captured when the test instance is built, before any test replaces it, so restore() can
     * reinstall it and a handler set in one test does not leak into later ones.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = startContentServer();
    }

    @After
    public void restore() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /**
     * Reports are sent on their own threads.
     */
    private List<Map<String, String>> reports(int count) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds, until at least count reports have
        // arrived.
        for (int i = 0; i < 100 && server.reports().size() < count; i++) {
            Thread.sleep(50);
        }
        // The extra wait lets any report beyond count arrive too, which the single-report
        // assertion in the uncaught-exception test depends on.
        Thread.sleep(200);
        return server.reports();
    }

    @Test
    public void reportErrorPostsItsFormWithTheCauseChain() throws Exception {
        start();
        ZOMG.reportError("Library", "load", new IllegalStateException("outer", new IOException("inner")), "the body");
        Map<String, String> report = reports(1).get(0);
        assertEquals("Library", report.get("c"));
        assertEquals("1.0", report.get("v"));
        assertEquals("load", report.get("m"));
        assertEquals("the body", report.get("b"));
        String e = report.get("e");
        assertTrue(e, e.startsWith("java.lang.IllegalStateException: outer at ...\n"));
        assertTrue(e, e.contains("\nCaused by:\n\njava.io.IOException: inner at ...\n"));

        // The cast selects the Context overload; with a null context the report carries
        // "UnknownContext" and no "b" field.
        ZOMG.reportError((android.content.Context) null, "save", new IOException("disk"));
        Map<String, String> second = reports(2).get(1);
        assertEquals("UnknownContext", second.get("c"));
        assertFalse(second.containsKey("b"));
    }

    @Test
    public void anUncaughtExceptionIsReportedOnceThenPassedToTheHandlerSetBefore() throws Exception {
        final List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
        NavControllerActivity main = start();
        main.findViewById(R.id.button_company_info).performClick();
        next(main); // a second activity registers too

        RuntimeException boom = new RuntimeException("boom");
        // Invokes whatever default handler is installed once the two activities exist, so two
        // registrations must still yield exactly one report and one hand-off of the same
        // throwable.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        List<Map<String, String>> reports = reports(1);
        assertEquals(1, reports.size());
        assertEquals("uncaughtException", reports.get(0).get("m"));
        assertTrue(reports.get(0).get("e").startsWith("java.lang.RuntimeException: boom"));
        assertEquals(1, passedOn.size());
        assertSame(boom, passedOn.get(0));
    }
}
