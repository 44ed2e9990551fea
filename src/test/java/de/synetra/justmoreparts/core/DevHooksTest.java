package de.synetra.justmoreparts.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Job 19: without the dev classes loading goes on; an error is logged only when a dev mode was asked for. */
class DevHooksTest {

    private static final String[] PROPERTIES = {"justmoreparts.selftest", "justmoreparts.smoketest",
            "justmoreparts.serversmoke", "justmoreparts.webexport"};

    /** What the hooks print on System.err (slf4j-simple's default target). */
    private static String runHooks() {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            DevHooks.common();
            DevHooks.client();
        } finally {
            System.setErr(original);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    @Test
    void missingDevClassesAreReportedOnlyWhenRequested() {
        Map<String, String> saved = new HashMap<>();
        for (String property : PROPERTIES) {
            saved.put(property, System.clearProperty(property));
        }
        try {
            assertEquals("", runHooks());
            System.setProperty("justmoreparts.selftest", "false");
            assertEquals("", runHooks());
            System.clearProperty("justmoreparts.selftest");
            for (String property : PROPERTIES) {
                // webexport counts as soon as it is set, even empty; the others need "true".
                System.setProperty(property, property.endsWith("webexport") ? "" : "true");
                String log = runHooks();
                System.clearProperty(property);
                assertTrue(log.contains("ERROR") && log.contains(DevHooks.COMMON) && log.contains(DevHooks.CLIENT),
                        property + ": " + log);
            }
        } finally {
            saved.forEach((property, value) -> {
                if (value != null) {
                    System.setProperty(property, value);
                }
            });
        }
    }
}
