package com.brariro.balloon;

/** The ambient sound service that BalloonController and Level drive. */
interface IBalloonService {
	void startAmbientSoundsTask();
	void stopAmbientSoundsTask();
	void setSeason(int season);
}
