/*
 * Robolectric tests of CrashlyticsErrorReporter built from the FirebaseCrashlytics instance, a
 * Logger, an exception callback and false. The tests observe Crashlytics calls through log lines
 * tagged "Crashlytics" and check the ordinary log through the caller's tag or "ErrorReporter".
 * Each test gets a fresh reporter and callback list.
 */
package com.lorbelia.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Errors and log lines go to Crashlytics and to the log. */
@RunWith(RobolectricTestRunner.class)
public class CrashlyticsErrorReporterTest {

    /**
     * Each time the callback runs, it stores how many Crashlytics lines exist, which shows whether
     * it ran before the exception was recorded.
     */
    private final List<Integer> recordedBeforeCallback = new ArrayList<>();
    private final CrashlyticsErrorReporter reporter = new CrashlyticsErrorReporter(FirebaseCrashlytics.getInstance(),
            new Logger(), throwable -> {
                recordedBeforeCallback.add(crashlytics().size());
                return Unit.INSTANCE;
            }, false);

    private static List<ShadowLog.LogItem> crashlytics() {
        return ShadowLog.getLogsForTag("Crashlytics");
    }

    @Test
    public void logLinesGoToCrashlyticsWithTheirTagFormattedAndToTheLog() {
        reporter.e("WebAppViewClient", "page failed");

        // The expected text has 7 spaces before the 16-character tag, a 23-character field, then
        // ": " and the message.
        assertEquals("       WebAppViewClient: page failed", crashlytics().get(0).msg);
        ShadowLog.LogItem line = ShadowLog.getLogsForTag("WebAppViewClient").get(0);
        assertEquals(Log.ERROR, line.type);
        assertEquals("page failed", line.msg);
    }

    @Test
    public void anExceptionRunsTheCallbackBeforeItIsRecorded() {
        IllegalStateException exception = new IllegalStateException("boom");

        reporter.logException(exception);

        // List.of(0) means the callback ran exactly once and saw no Crashlytics line, so it ran
        // before recording.
        assertEquals(List.of(0), recordedBeforeCallback);
        assertEquals(exception, crashlytics().get(0).throwable);
    }

    @Test
    public void eachArgumentBecomesACustomKeyLoggedAtDebugLevel() {
        // LinkedHashMap keeps insertion order, so the Crashlytics lines are expected as screen
        // then id.
        Map<String, String> args = new LinkedHashMap<>();
        args.put("screen", "detail");
        args.put("id", "42");

        reporter.setArgs(args);

        assertEquals(List.of("Key screen: detail", "Key id: 42"), crashlytics().stream().map(log -> log.msg).toList());
        // Every ErrorReporter line must be DEBUG and begin with one of the keys before a colon;
        // with 2 keys, exactly 2 lines are expected.
        assertTrue(ShadowLog.getLogsForTag("ErrorReporter").stream()
                .allMatch(log -> log.type == Log.DEBUG && args.containsKey(log.msg.split(":")[0])));
        assertEquals(2, ShadowLog.getLogsForTag("ErrorReporter").size());
    }
}
