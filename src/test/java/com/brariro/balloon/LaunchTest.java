package com.brariro.balloon;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.io.File;

public class LaunchTest extends Device {

	@After
	public void switchOff() {
		stop();
	}

	@Test
	public void introEndsInLevelOneWithItsBalloonsDrawn() throws Exception {
		start(null);
		System.out.println(status());
		pass(3500);
		saveScreen(new File("target/intro2.png"));
		System.out.println(status());
		pass(6500);
		settle();
		System.out.println(status());
		saveScreen(new File("target/level1.png"));
		assertEquals(GameModel.STATE_RUNNING, GameModel.getGameState());
		assertEquals(84, RepresentationManager.getNumberOfRepresentations());
	}
}
