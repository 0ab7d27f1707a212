/*
 * Records microphone audio as AMR-NB at 8000 Hz into one fixed file. While recording, a background
 * thread polls the amplitude every 200 ms and sends a level from 0 to 12 to the given Handler.
 * startRecording deletes the old file, prepares and starts the recorder, then starts the poller.
 * stopRecoding ends the poller's loop by changing the shared state and releases the recorder;
 * discardRecording also deletes the file. The state, the elapsed time and the last amplitude are
 * static fields, so all instances share them.
 */
package com.pririto.utils.util;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.pririto.Constant;

import java.io.File;
import java.io.IOException;

/**
 * 语音录制类
 * 
 */
public class VoiceRecorderUtil {
	private static int SAMPLE_RATE_IN_HZ = 8000; // 录制的声音频率

	private Handler imgHandle;
	private String voicePath = "voice.amr";
	private String errorStr;

	private MediaRecorder recorder;// 录音
	private static int RECORD_NO = 0; // 未开始
	private static int RECORD_ING = 1; // 录音中
	private static int RECODE_ED = 2; // 录音结束
	/**
	 * Read by the poller thread on every pass; the loop continues only while this equals
	 * RECORD_ING.
	 */
	private static int RECODE_STATE = RECORD_NO;// 录音的状态

	private static float recodeTime = 0.0f; // 录音的时间
	private static double voiceValue = 0.0; // 麦克风获取的音量值
	private static int MAX_TIME = Integer.MAX_VALUE;// 最长录制时间
	private static int MIX_TIME = 1;// 最短录制时间

	public VoiceRecorderUtil(Handler imgHandle) {
		this.imgHandle = imgHandle;
	}

	/**
	 * 开始录音
	 * 
	 * @throws IOException
	 */
	public void startRecording() throws IOException {
		recorder = new MediaRecorder();
		// The state becomes RECORD_ING before prepare, so the poller starts even if prepare or
		// start throws. In that case the error text is kept for getErrorStr.
		RECODE_STATE = RECORD_ING;
		deleteOldFile();

		// 开始准备录音
		// 设置音源，一般为麦克风
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 设置输出格式，此处为AMR
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		// 设置编码格式
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// 设置输出采样频率
		recorder.setAudioSamplingRate(SAMPLE_RATE_IN_HZ);
		recorder.setOutputFile(getFilePath());
		try {
			recorder.prepare();// 准备录音
			recorder.start();// 开始录音
		} catch (Exception e) {
			errorStr = "录音失败，请检查是否开启录音权限";
		}

		// 开启线程统计录音时长并刷新音量图片
		mythread();
	}

	/** 开启录音线程 */
	private void mythread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Time advances 0.2 after each 200 ms sleep; five passes give about 1.0. The state
				// is checked again after the sleep so that no level is sent once recording has
				// stopped.
				recodeTime = 0.0f; // 录音的时间
				while (RECODE_STATE == RECORD_ING) {
					try {
						Thread.sleep(200);
						recodeTime = (float) (recodeTime + 0.2);
						if (RECODE_STATE == RECORD_ING) {
							voiceValue = getAmplitude();
							setImageBg();
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		}).start();
	}

	/** 取SD卡路径，供外面用来保存文件 */
	public String getFilePath() {
		// Every recording uses the same name under Constant.DIR, so each start replaces the
		// previous clip.
		return Constant.DIR + "/" + voicePath;
	}

	/** 删除旧文件 */
	private void deleteOldFile() {
		File file = new File(getFilePath());
		if (file.exists()) {
			Log.d("dddddbbbb", file.getAbsolutePath());
			file.delete();
		}
	}

	/** 停止录音 */
	public synchronized void stopRecoding() throws IOException {
		// Setting RECODE_ED ends the poller's loop. Any exception from stop() is swallowed, so
		// release() still runs and the field is nulled.
		if (recorder != null) {
			RECODE_STATE = RECODE_ED;
			try {
				recorder.setOnErrorListener(null);
				recorder.setPreviewDisplay(null);
				recorder.stop();
			} catch (Exception e) {
			}
			recorder.release();
			recorder = null;
		}
	}

	/** 放弃 */
	public void discardRecording() {
		// Sets RECORD_NO before stopping; stopRecoding then moves it to RECODE_ED when a recorder
		// exists.
		RECODE_STATE = RECORD_NO;
		try {
			stopRecoding();
		} catch (IOException e) {
			e.printStackTrace();
		}
		deleteOldFile();
	}

	/**
	 * Returns the elapsed time only when the file exists and is not empty. An empty file is
	 * deleted and, like a missing file, yields the error value. For example, after about 2.4 s of
	 * recording with data written, the result is about 2.4.
	 */
	public float getRecodeTime() {
		// 录音文件不存在或为空时返回的错误值
		float time = -1011.0f;
		File f = new File(getFilePath());
		if (f != null && f.exists() && f.isFile()) {
			long size = f.length();
			if (size == 0) {
				f.delete();
			} else {
				time = recodeTime;
			}
		}
		return time;
	}

	/**
	 * Synchronized with stopRecoding, so the poller cannot read a recorder while it is being
	 * released; returns 0 once the recorder is null.
	 */
	private synchronized double getAmplitude() {
		if (recorder != null)
			return (recorder.getMaxAmplitude());
		else
			return 0;

	}

	// ---------------------------------------------------------------------------------

	public String getErrorStr() {
		return errorStr;
	}

	public void setErrorStr(String errorStr) {
		this.errorStr = errorStr;
	}

	/** 获取麦克风取得的声音所改变的图片 */
	private void setImageBg() {
		// Maps amplitude to level 0–12, for example 300 gives 1 and 30000 gives 12. A reading
		// exactly on a boundary (200, 400 … 24000) takes the higher level.
		if (voiceValue < 200.0) {
			imgHandle.sendEmptyMessage(0);
		} else if (voiceValue >= 200.0 && voiceValue < 400) {
			imgHandle.sendEmptyMessage(1);
		} else if (voiceValue >= 400.0 && voiceValue < 800) {
			imgHandle.sendEmptyMessage(2);
		} else if (voiceValue >= 800.0 && voiceValue < 1600) {
			imgHandle.sendEmptyMessage(3);
		} else if (voiceValue >= 1600.0 && voiceValue < 3200) {
			imgHandle.sendEmptyMessage(4);
		} else if (voiceValue >= 3200.0 && voiceValue < 5000) {
			imgHandle.sendEmptyMessage(5);
		} else if (voiceValue >= 5000.0 && voiceValue < 7000) {
			imgHandle.sendEmptyMessage(6);
		} else if (voiceValue >= 7000.0 && voiceValue < 10000) {
			imgHandle.sendEmptyMessage(7);
		} else if (voiceValue >= 10000.0 && voiceValue < 14000) {
			imgHandle.sendEmptyMessage(8);
		} else if (voiceValue >= 14000.0 && voiceValue < 17000) {
			imgHandle.sendEmptyMessage(9);
		} else if (voiceValue >= 17000.0 && voiceValue < 20000) {
			imgHandle.sendEmptyMessage(10);
		} else if (voiceValue >= 20000.0 && voiceValue < 24000) {
			imgHandle.sendEmptyMessage(11);
		} else if (voiceValue >= 24000.0) {
			imgHandle.sendEmptyMessage(12);
		}

	}

}
