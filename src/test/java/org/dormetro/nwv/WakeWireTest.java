/*
 * Checks parsing of wake lines and the trust rule for requests.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

public class WakeWireTest {

    @Test
    public void parseKeepsNameWithSpacesAndPort() {
        // The leading spaces and the trailing newline are dropped, and the name runs up to "
        // port=" with its inner spaces kept.
        WakeWire.Request request = WakeWire.parse("  SIS-WAKE/1 name=Lab PC 2 port=5000\n");
        assertEquals("Lab PC 2", request.name);
        assertEquals(5000, request.port);
    }

    @Test
    public void parseRefusesNoiseAndBadPorts() {
        assertNull(WakeWire.parse(null));
        assertNull(WakeWire.parse("SIS-WAKE/1 OK"));
        // The fields must come in the order name, then port.
        assertNull(WakeWire.parse("SIS-WAKE/1 port=5000 name=Lab"));
        assertNull(WakeWire.parse("SIS-WAKE/1 name= port=5000"));
        // The port must be digits from 1 to 65535.
        assertNull(WakeWire.parse("SIS-WAKE/1 name=Lab port=0"));
        assertNull(WakeWire.parse("SIS-WAKE/1 name=Lab port=65536"));
        assertNull(WakeWire.parse("SIS-WAKE/1 name=Lab port=50x"));
        assertNull(WakeWire.parse("SIS-HOST/1 name=Lab port=5000"));
    }

    @Test
    public void acceptsOnlyTrustedNamesFromAHost() {
        Set<String> trusted = Set.of("Lab");
        assertTrue(WakeWire.accepts("Lab", "127.0.0.1", trusted));
        assertFalse(WakeWire.accepts("Other", "127.0.0.1", trusted));
        // An empty host or an empty name is refused, even when the trusted set holds that name.
        assertFalse(WakeWire.accepts("Lab", "", trusted));
        assertFalse(WakeWire.accepts("", "127.0.0.1", Set.of("")));
    }
}
