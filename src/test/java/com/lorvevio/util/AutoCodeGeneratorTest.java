/*
 * Checks AutoCodeGenerator's retry loop with a recording predicate: taken codes trigger another
 * attempt, and an always-taken predicate makes it throw.
 */
package com.lorvevio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AutoCodeGeneratorTest {

    @Test
    void retriesUntilFreeAndGivesUpAfter1000Tries() {
        List<String> checked = new ArrayList<>();
        // The first three candidates report taken, so the fourth is returned.
        String code = AutoCodeGenerator.generateCode("KH", 4, candidate -> {
            checked.add(candidate);
            return checked.size() <= 3;
        });
        assertTrue(code.matches("KH\\d{4}"), code);
        assertEquals(checked.get(3), code);
        assertEquals(4, checked.size());

        checked.clear();
        // checked::add returns true on each call, so every candidate looks taken until the limit
        // of 1000 attempts is reached.
        assertThrows(RuntimeException.class, () -> AutoCodeGenerator.generateCode("KH", 4, checked::add));
        assertEquals(1000, checked.size());
    }
}
