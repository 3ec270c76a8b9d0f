/*
 * Stand-in for the phone's user, for running Balloon on the Robolectric host: reads one command a
 * line from standard input (tap X Y, drag X1 Y1 X2 Y2, menu options|help|quit, back, wait S), and
 * after each prints the game's state line and writes the screen to target/screen.png.
 */
package com.brariro.balloon;

import org.junit.Test;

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
			if (!line.trim().isEmpty()) {
				command(line);
			}
			System.out.println(status());
			saveScreen(new File("target/screen.png"));
		} while (!balloon.get().isDestroyed() && (line = in.readLine()) != null);
		stop();
	}
}
