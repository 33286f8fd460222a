package com.melrivik.notebook;

import android.media.MediaPlayer;

/**
 * Sets up and clears the media used by a <code>MediaPlayer</code>.
 */
public interface SetupRecordMedia {
	
	/**
	 * Attaches the media for the given track to the player.
	 * 
	 * @param player The <code>MediaPlayer</code> to set up
	 * @param trackNo The number of the track
	 */
	void initMedia(MediaPlayer player, int trackNo);
	
	/**
	 * Clears the media that is being used.
	 */
	void clearMedia();

}
