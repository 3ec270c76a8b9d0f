/*
 * Stand-in for the phone's user, for running Balloon on the Robolectric host: reads one command a
 * line from standard input (tap X Y, drag X1 Y1 X2 Y2, down X Y, up X Y, menu options|help|quit,
 * back, launch, wait S), and after each prints the text of a toast that Balloon showed, the game's
 * state line, and writes the screen to target/screen.png. While Balloon is not running, only
 * launch and wait are taken.
 */
package com.brariro.balloon;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class DeviceConsole extends Device {

	@Test
	public void run() throws Exception {
		start(null);
		String line = "";
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		do {
			String name = line.trim().split("\\s+")[0];
			if (!name.isEmpty() && !running() && !name.equals("launch") && !name.equals("wait")) {
				System.out.println("Balloon is not running: launch starts it");
				continue;
			}
			int toasts = ShadowToast.shownToastCount();
			if (!name.isEmpty()) {
				command(line);
			}
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			System.out.println(status());
			saveScreen(new File("target/screen.png"));
		} while ((line = in.readLine()) != null);
		stop();
	}
}
