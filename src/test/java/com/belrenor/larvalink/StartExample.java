package com.belrenor.larvalink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the plugin on a Korean phone with two contacts and asks it, as Unity does, for the phone's info. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Host.phone("kr", "01012345678", "Kim", "010-9876-5432", "Ann", "+1-415-555-0100");
		Host.launch().getPhoneInfo("");
		// Prints the lines Unity would receive, one per line, the same lines PhoneInfoTest checks.
		for (String line : Host.unity()) System.out.println(line);
	}
}
