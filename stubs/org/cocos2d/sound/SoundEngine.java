// Stand-in for cocos2d-android's org.cocos2d.sound.SoundEngine: plays nothing.
package org.cocos2d.sound;

import android.content.Context;

public class SoundEngine {
	private static SoundEngine shared;

	public static SoundEngine sharedEngine() {
		if (shared == null)
			shared = new SoundEngine();
		return shared;
	}

	public void preloadEffect(Context ctx, int resId) {
	}

	public void playEffect(Context ctx, int resId) {
	}

	public void playSound(Context ctx, int resId, boolean loop) {
	}

	public void pauseSound() {
	}

	public void resumeSound() {
	}

	public void realesAllSounds() {
	}
}
