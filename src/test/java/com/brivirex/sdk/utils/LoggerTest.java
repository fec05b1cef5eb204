/*
 * Unit tests for the SDK's Logger, its conversion of exceptions to user messages, and the
 * configuration's log level, run under Robolectric so that Android log output is captured by
 * ShadowLog. Each test registers one recording adapter that turns every call into a "level
 * message" string in a shared list. tearDown removes that adapter again, because the adapter list
 * is static and would otherwise outlive the test.
 */
package com.brivirex.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.brivirex.sdk.SdkConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletionException;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private final List<String> lines = new ArrayList<>();
    /**
     * Keeps only a level letter and the message, dropping tag and throwable, so assertions can
     * compare plain strings.
     */
    private final Logger.Adapter recorder = new Logger.Adapter() {
        public void d(String tag, String message) {
            lines.add("D " + message);
        }

        public void i(String tag, String message) {
            lines.add("I " + message);
        }

        public void w(String tag, String message, Throwable t) {
            lines.add("W " + message);
        }

        public void e(String tag, String message, Throwable t) {
            lines.add("E " + message);
        }
    };

    @After
    public void tearDown() {
        // addAdapter is static, so without this removal the recorder of one test would keep
        // collecting lines during the next.
        Logger.removeAdapter(recorder);
    }

    @Test
    public void levelsFilterWhatReachesEveryAdapter() {
        Logger.addAdapter(recorder);
        Logger logger = new Logger();
        // At the default level debug is filtered and info passes: "hidden" is absent from the
        // expected list while "info" is present.
        logger.d("T", "hidden");
        logger.i("T", "info");
        logger.setMinLogLevel(Logger.LogLevel.WARNING);
        logger.i("T", "hidden");
        logger.w("T", "warn");
        logger.e("T", "error");
        assertEquals(List.of("I info", "W warn", "E error"), lines);
        // Besides reaching the adapters, the line also goes to Android's log under the same tag,
        // where ShadowLog records it.
        assertEquals("info", ShadowLog.getLogsForTag("T").get(0).msg);
    }

    @Test
    public void largeMessagesGoOutInChunksOfAThousandAtDebugOnly() {
        Logger.addAdapter(recorder);
        Logger logger = new Logger();
        // 2500 characters, 1000 'a', 1000 'b' and 500 'c', so splitting at 1000 gives three pieces
        // whose edges fall exactly on the letter changes.
        String message = "a".repeat(1000) + "b".repeat(1000) + "c".repeat(500);
        logger.logLargeMessage("T", message);
        // The chunks are logged at debug level, so the default level suppresses all of them.
        assertEquals(0, lines.size());
        logger.setMinLogLevel(Logger.LogLevel.DEBUG);
        logger.logLargeMessage("T", message);
        assertEquals(List.of("D " + "a".repeat(1000), "D " + "b".repeat(1000), "D " + "c".repeat(500)), lines);
        // A message of a single blank adds no line: the count stays at the three chunks from
        // before.
        logger.logLargeMessage("T", " ");
        assertEquals(3, lines.size());
    }

    @Test
    public void userMessagesComeFromTheExceptionOrAreGeneral() {
        Context context = RuntimeEnvironment.getApplication();
        class Offline extends Exception implements ExceptionWithUserMessage {
            public String getLocalizedMessage(Context c) {
                return "You are offline.";
            }
        }
        assertEquals("You are offline.", ExceptionToUserMessage.convert(new Offline(), context));
        // The user message is also found when the exception is wrapped as the cause of a
        // CompletionException.
        assertEquals("You are offline.", ExceptionToUserMessage.convert(new CompletionException(new Offline()), context));
        // Any other exception yields the general text, so its own message ("secret detail") never
        // reaches the user.
        assertEquals("Something went wrong. Please try again.",
                ExceptionToUserMessage.convert(new IllegalStateException("secret detail"), context));
    }

    @Test
    public void configurationDefaultsToInfoAndLevelsMapByOrdinal() {
        SdkConfiguration configuration = SdkConfiguration.builder().privacyPolicyUrl("https://example.org/pp").build();
        assertEquals(SdkConfiguration.SdkLogLevel.INFO, configuration.getMinLogLevel());
        assertEquals("https://example.org/pp", configuration.getPrivacyPolicyUrl());
        for (SdkConfiguration.SdkLogLevel level : SdkConfiguration.SdkLogLevel.values()) {
            // Each SdkLogLevel maps to the Logger.LogLevel with the same ordinal; only the first
            // four letters of the two names are compared.
            assertEquals(level.name().substring(0, 4), Logger.LogLevel.valueOfOrdinal(level.ordinal()).name().substring(0, 4));
        }
        // Ordinal 4 lies outside SdkLogLevel's range and must throw IllegalArgumentException
        // rather than return a level.
        assertThrows(IllegalArgumentException.class, () -> SdkConfiguration.SdkLogLevel.valueOfOrdinal(4));
    }
}
