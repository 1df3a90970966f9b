/*
 * Loads the key-press sound into a new SoundPool on a background thread whenever a positive volume
 * is given, and release frees the current pool. playSound only starts that thread. onLoadComplete
 * is registered but does nothing.
 */
package com.misarel.safekb.keyboard;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.misarel.safekb.R;

/**
 * 键盘声音播放类
 *
 */
public class KeySoundPlayer implements SoundPool.OnLoadCompleteListener {

	public SoundPool soundPool;

	/**
	 * 加载声音
	 * @param value
	 */
	private void loadSound(Context context, float value) {
		if (value <= 0) {
			return;
		}
		// Any earlier pool is released before it is replaced, so repeated keyboard opens do not
		// keep older pools loaded.
		release();
		this.soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		this.soundPool.setOnLoadCompleteListener(this);
		this.soundPool.load(context, R.raw.misarel_kb_voice_key_press, 1);
	}

	public void playSound(final Context context, final float value) {
		if (value <= 0) {
			return;
		}
		// Loading runs off the caller's thread, and loadSound checks the volume again before
		// touching the pool.
		new Thread() {

			@Override
			public void run() {
				super.run();
				KeySoundPlayer.this.loadSound(context, value);
			}

		}.start();
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	}

	/**
	 * 释放声音资源
	 *
	 */
	public void release() {
		if (null == this.soundPool) {
			return;
		}
		this.soundPool.release();
	}

}
