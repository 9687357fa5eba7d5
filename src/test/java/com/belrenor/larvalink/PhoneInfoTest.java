/*
 * Checks that getPhoneInfo sends Unity the phone's own number and each contact in international
 * form, using the SIM's country, and then an empty OnMyContacts() line.
 */
package com.belrenor.larvalink;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneInfoTest {
	@Test
	public void sendsTheNumberAndContactsWithTheSimCountryCode() throws Exception {
		Host.phone("kr", "01012345678", "Kim", "010-9876-5432", "Ann", "+1-415-555-0100");
		Host.launch().getPhoneInfo("");
		// Worked case: under kr, 01012345678 loses its leading 0 and gains +82 to become
		// +821012345678. A number that already starts with +1 keeps its code and only loses its
		// dashes.
		assertEquals(Arrays.asList("Main.OnMyPhoneNumber(+821012345678)", "Main.OnMyContacts(+821098765432/Kim)",
				"Main.OnMyContacts(+14155550100/Ann)", "Main.OnMyContacts()"), Host.unity());
	}

	@Test
	public void noLineNumberSendsAnEmptyNumber() throws Exception {
		// A null line number still produces an OnMyPhoneNumber line, with nothing between the
		// parentheses.
		Host.phone("kr", null);
		Host.launch().getPhoneInfo("");
		assertEquals(Arrays.asList("Main.OnMyPhoneNumber()", "Main.OnMyContacts()"), Host.unity());
	}
}
