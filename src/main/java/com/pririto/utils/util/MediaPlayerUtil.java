/*
 * Plays a voice clip from a URL on the voice-call stream, and routes it to the earpiece or the
 * loudspeaker based on the wired headset state, the saved model preference and the proximity
 * sensor. playVoice works as a toggle: calling it while isPlaying is set stops the clip instead of
 * starting a new one. Starting a clip registers this object as the proximity listener.
 * stopPlayVoice runs on a second tap or when the clip completes; it releases the player, restores
 * the loudspeaker and MODE_NORMAL, unregisters the listener and posts a mode string on the common
 * event bus.
 */
package com.pririto.utils.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.squareup.otto.ThreadEnforcer;
import com.pririto.GuZhiApplication;
import com.pririto.event.EventBus;

/**
 * 语音播放类
 * 
 */
public class MediaPlayerUtil implements SensorEventListener {
	public MediaPlayer mediaPlayer;
	private boolean isPlaying = false;

	private AudioManager audioManager;

	/**
	 * Preferences are read through the application instance held here; the constructor's context
	 * is used only to look up system services.
	 */
	private Context context=GuZhiApplication.getInstance();
	private SensorManager mSensorManager;
	private Sensor mSensor;

	public MediaPlayerUtil(Context context) {

		// Android不同手机播放语音的音量以及播放语音选择方式
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// 获取SensorManager负责管理传感器
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// 获得距离传感器.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	/**
	 * When no clip is flagged as playing, builds a fresh player and plays url; prepare() blocks
	 * until the source is ready. Otherwise it stops the current clip, or only clears the flag when
	 * the player is gone or has finished.
	 */
	public void playVoice(String url) {
		if (!isPlaying) {
			mediaPlayer = new MediaPlayer();
			// The failure path and stopPlayVoice both unregister this listener.
			mSensorManager.registerListener(this, mSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
			if (audioManager.isWiredHeadsetOn()) {
				// 有线耳机
				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(8);
			} else {
				// With the model preference false, playback starts on the loudspeaker and the
				// proximity sensor can move it to the earpiece later. With it true, the earpiece
				// is used, and the second setMode call leaves the mode at MODE_IN_COMMUNICATION.
				if (!OptionPrefUtil.getInstance(context).getModel()) {
					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioManager.setSpeakerphoneOn(true);
				} else {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}

			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// The flag is set only after start() returns, so a failed source leaves the toggle
				// idle.
				isPlaying = true;
				// A voice that ends by itself is stopped as a tap would stop it.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopPlayVoice();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure from setDataSource, prepare or start, the partly set-up player is
				// released and nulled, and the proximity listener is removed.
				mediaPlayer.release();
				mediaPlayer = null;
				mSensorManager.unregisterListener(this);
			}
		} else {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) { // 先停止在播放
				stopPlayVoice();
			} else {
				isPlaying = false;
			}
		}
	}

	/**
	 * Also runs when no player exists: the null check skips the release, but routing is still
	 * reset and the event is still posted.
	 */
	public void stopPlayVoice() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			isPlaying = false;
			mediaPlayer = null;
		}
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		mSensorManager.unregisterListener(this);
		EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN)
				.post("AudioManagerMODE_NORMAL");
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// 获得距离值到底是远还是近
		float distance = event.values[0];
		// A reading equal to the sensor's maximum range counts as far and any smaller value as
		// near. For example, with a maximum range of 5, a reading of 5 selects the loudspeaker and
		// posts the normal-mode string, while 0 selects the earpiece and posts the
		// communication-mode string.
		if (!OptionPrefUtil.getInstance(context).getModel() && !audioManager.isWiredHeadsetOn()) {
			// 如果distance的值等于传感器的最大值，则说明你的脸已经离开了手机了
			if (distance == mSensor.getMaximumRange()) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setSpeakerphoneOn(true);
				EventBus.getEventBus("EVENTBUS_COMMON",
						ThreadEnforcer.MAIN)
						.post("AudioManagerMODE_NORMAL");
			} else {
				// 脸贴近手机，切换到听筒播放
				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				EventBus.getEventBus("EVENTBUS_COMMON",
						ThreadEnforcer.MAIN)
						.post("AudioManagerMODE_IN_COMMUNICATION");
			}

		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public AudioManager getAudioManager() {
		return audioManager;
	}

	public void setAudioManager(AudioManager audioManager) {
		this.audioManager = audioManager;
	}

}
