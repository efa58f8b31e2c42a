/*
 * Checks the order in which DeviceModel picks a name to show for the device.
 */
package org.dormetro.nwv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceModelTest {

    @Test
    public void friendlyNameKeepsAUserNameElseMarketingElseMakerAndModel() {
        // A user name is trimmed and kept; one equal to the model counts as unset, so a known
        // model code gives its market name.
        assertEquals("Anna's tab", DeviceModel.friendlyName(" Anna's tab ", "SM-X200", "x", "samsung"));
        assertEquals("Galaxy Tab A8", DeviceModel.friendlyName("SM-X200", "SM-X200", "x", "samsung"));
        assertEquals("Fire HD 10", DeviceModel.friendlyName(null, "", "KFTRWI", "Amazon"));
        // The maker is capitalised and put before the model unless the model already begins with
        // it; with nothing known the name is "Android tablet".
        assertEquals("Acme T10", DeviceModel.friendlyName("", "T10", "t10", "acme"));
        assertEquals("AcmePad", DeviceModel.friendlyName("", "AcmePad", "", "acme"));
        assertEquals("Tablet", DeviceModel.friendlyName("Tablet", "T10", "", "acme"));
        assertEquals("Android tablet", DeviceModel.friendlyName(null, null, null, "acme"));
    }
}
