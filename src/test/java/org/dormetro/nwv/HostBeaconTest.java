/*
 * Checks how HostBeacon reads a host's announcement line and tells the exact probe query apart
 * from it.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HostBeaconTest {

    @Test
    public void parseReadsIdNameAndPort() {
        // Surrounding whitespace is trimmed, words it does not know such as "x" and "extra" are
        // skipped, and the name runs up to " port=", spaces included.
        HostBeacon.Host host = HostBeacon.parse(" SIS-HOST/1 id=k1 x name=Desk PC port=5000 extra\n");
        assertEquals("k1", host.id);
        assertEquals("Desk PC", host.name);
        assertEquals(5000, host.port);
        // An id written after the name becomes part of the name, and with no id before it the id
        // is "".
        HostBeacon.Host plain = HostBeacon.parse("SIS-HOST/1 name=Lab id=k2 port=1");
        assertEquals("", plain.id);
        assertEquals("Lab id=k2", plain.name);
    }

    @Test
    public void parseRefusesNoiseAndBadPorts() {
        // Each of these gives null: null, the probe, a port before the name, an empty name, no
        // port, a port outside 1 to 65535, and a port that is not a number.
        assertNull(HostBeacon.parse(null));
        assertNull(HostBeacon.parse("SIS-HOST/1?"));
        assertNull(HostBeacon.parse("SIS-HOST/1 port=5000 name=Lab"));
        assertNull(HostBeacon.parse("SIS-HOST/1 name= port=5000"));
        assertNull(HostBeacon.parse("SIS-HOST/1 name=Lab"));
        assertNull(HostBeacon.parse("SIS-HOST/1 name=Lab port=0"));
        assertNull(HostBeacon.parse("SIS-HOST/1 name=Lab port=65536"));
        assertNull(HostBeacon.parse("SIS-HOST/1 name=Lab port=x"));
    }

    @Test
    public void onlyTheExactProbeIsAQuery() {
        // Only the probe itself, once trimmed, is a query; any word after it makes it something
        // else.
        assertTrue(HostBeacon.isQuery(" SIS-HOST/1?\n"));
        assertFalse(HostBeacon.isQuery("SIS-HOST/1? x"));
        assertFalse(HostBeacon.isQuery(null));
    }
}
