/*
 * Checks GPHelper's three checks. A password must be at least eight characters and contain a
 * capital, a digit and a sign. An email must be an address. The input filter drops only a space
 * typed on its own.
 */
package com.garvevex.wardeh.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks every sign-up, sign-in and password form runs before it calls the server. */
@RunWith(RobolectricTestRunner.class)
public class GPHelperTest {
    private final GPHelper helper = new GPHelper();

    @Test
    public void passwordNeedsEightCharactersOfEveryKind() {
        assertTrue(helper.isValidPassword("Abcdef1!"));
        // Each failing case breaks one rule of the passing one, so it shows that rule alone.
        assertFalse(helper.isValidPassword("Abcde1!"));     // seven characters
        assertFalse(helper.isValidPassword("abcdef1!"));    // no capital
        assertFalse(helper.isValidPassword("Abcdefg!"));    // no digit
        assertFalse(helper.isValidPassword("Abcdefg1"));    // no sign
    }

    @Test
    public void emailMustBeAnAddress() {
        assertTrue(helper.isValidEmail("patient@clinic.test"));
        assertFalse(helper.isValidEmail("patient.clinic.test"));
    }

    @Test
    public void filterDropsATypedSpaceOnly() {
        // A lone space is replaced by an empty string, removing it; null, under Android's
        // InputFilter contract, keeps the input unchanged, so "a b" with its inner space is
        // accepted.
        assertEquals("", helper.getFilter().filter(" ", 0, 1, null, 0, 0));
        assertNull(helper.getFilter().filter("a", 0, 1, null, 0, 0));
        assertNull(helper.getFilter().filter("a b", 0, 3, null, 0, 0));
    }
}
