/*
 * Checks ConnectFlow's field filters and text helpers: the address and code fields edited one
 * keystroke at a time, address and computer-name checks, picking a saved computer in a list, row
 * labels, and the waiting text in more than one locale.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class ConnectFlowTest {

    /**
     * Feeds each key with the text so far, starting from empty, as a field would; the backspace
     * character removes the last character.
     */
    private static String typeIp(String keys) {
        String text = "";
        for (char key : keys.toCharArray()) text = ConnectFlow.typeIp(text, key);
        return text;
    }

    private static String typeCode(String keys) {
        String text = "";
        for (char key : keys.toCharArray()) text = ConnectFlow.typeCode(text, key);
        return text;
    }

    @Test
    public void addressFieldTakesDigitsAndSeparatedDots() {
        // Letters are dropped, a dot is taken only after a digit, so leading and doubled dots
        // vanish, and the trailing dot after the fourth group is refused too.
        assertEquals("192.168.1.20", typeIp(".192..168.1x.20."));
        assertEquals("192.16", typeIp("192.168\b"));
        // A digit that would make the last group 2559 is refused, leaving the full address.
        assertEquals("255.255.255.255", typeIp("255.255.255.2559"));
        assertEquals("", typeIp("\b"));
    }

    @Test
    public void codeFieldStopsAtTheCodeLength() {
        // Letters are dropped and input stops at six digits, which is the code length these
        // asserts fix.
        assertEquals("123456", typeCode("12a34567"));
        assertEquals("12345", typeCode("1234567\b"));
        // A code is complete only at exactly six digits; a leading zero counts.
        assertTrue(ConnectFlow.codeComplete("012345"));
        assertFalse(ConnectFlow.codeComplete("12345"));
        assertFalse(ConnectFlow.codeComplete("12345x"));
    }

    @Test
    public void addressesAndComputerNames() {
        // validIp trims, and refuses a part over 255, a part with a leading zero and a trailing
        // dot.
        assertTrue(ConnectFlow.validIp(" 10.0.0.255 "));
        assertFalse(ConnectFlow.validIp("10.0.0.256"));
        assertFalse(ConnectFlow.validIp("10.0.0.01"));
        assertFalse(ConnectFlow.validIp("1.2.3.4."));
        // validComputer trims and takes hyphens, underscores, digits and dots, but refuses one
        // character, inner spaces and punctuation such as '!'.
        assertTrue(ConnectFlow.validComputer(" lab-pc_2 "));
        assertTrue(ConnectFlow.validComputer("10.0.0.1"));
        assertFalse(ConnectFlow.validComputer("a"));
        assertFalse(ConnectFlow.validComputer("lab pc"));
        assertFalse(ConnectFlow.validComputer("lab!"));
    }

    @Test
    public void matchAndPreselectPickTheSavedComputer() {
        List<String> ids = Arrays.asList("a", "b", null);
        List<String> names = Arrays.asList("Lab", "Desk", "Desk");
        // An id match wins over an earlier name match; with no id match, a name matches only a row
        // whose id is null, so "Lab" on the row with id "a" gives -1.
        assertEquals(1, ConnectFlow.match(ids, names, "b", "Lab"));
        assertEquals(2, ConnectFlow.match(ids, names, "c", "Desk"));
        assertEquals(-1, ConnectFlow.match(ids, names, "c", "Lab"));
        // One row is preselected whatever the saved value; with more rows the saved one is found,
        // and a null saved value selects none.
        assertEquals(0, ConnectFlow.preselect(Arrays.asList("x"), "y"));
        assertEquals(1, ConnectFlow.preselect(Arrays.asList("x", "y"), "y"));
        assertEquals(-1, ConnectFlow.preselect(Arrays.asList("x", "y"), null));
    }

    @Test
    public void rowLabelAndWaitingTime() {
        // With 2 as the third value the second is added in brackets, with 1 the name stands alone;
        // an empty name falls back to the second value and nothing at all gives "Computer".
        assertEquals("Lab (x)", ConnectFlow.rowLabel("Lab", "x", 2));
        assertEquals("Lab", ConnectFlow.rowLabel("Lab", "x", 1));
        assertEquals("x", ConnectFlow.rowLabel("", "x", 2));
        assertEquals("Computer", ConnectFlow.rowLabel(null, null, 0));
        // The minutes and seconds must come out in ASCII digits under an Arabic locale as under
        // the default, and a negative time is shown as 0:00; finally puts the default locale back
        // for other tests.
        Locale before = Locale.getDefault();
        try {
            for (Locale locale : new Locale[] {before, Locale.forLanguageTag("ar-EG")}) {
                Locale.setDefault(locale);
                assertEquals(ConnectFlow.waitingForAllow() + " 2:05", ConnectFlow.waitingForAllow(125));
                assertEquals(ConnectFlow.waitingForAllow() + " 0:00", ConnectFlow.waitingForAllow(-3));
            }
        } finally {
            Locale.setDefault(before);
        }
    }
}
