/*
 * Records microphone audio to an AMR-NB file in the app's voice directory on external storage and
 * reports the result through AudioRecorderListener. startRecord creates the directory and a
 * MediaRecorder, starts it and launches a watchdog thread. stopRecord or cancelRecord end the
 * recording, and the watchdog calls stopRecord itself once the time limit passes. The volatile
 * isRecording flag is shared between the caller and the watchdog, and both end methods are
 * synchronized so only one of them stops and releases a given recorder.
 */
package com.sydelio.crabyter.common.util;

import android.media.MediaRecorder;
import android.os.Environment;

import com.sydelio.crabyter.CommAppConstants;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
	/**
	 * 定义录音结果监听类
	 * @ClassName: AudioRecorderListener
	 * 
	 */
	public interface AudioRecorderListener {
		void onRecordStart();
		void onRecordStop(String fileName, long fileLen);
		void onRecordCancel();
		void onRecordTooShot();
		void onRecordTooLong(String fileName, long fileLen);
		
	}

	private MediaRecorder recorder;

	/**
	 * Limit in milliseconds (60 000, one minute), used both by the watchdog and by the length
	 * check in stopRecord.
	 */
	public static final int MAX_TIME_LEN = 1000 * 60;

	/**
	 * Base name without directory or extension; the listener receives it, and cancelRecord
	 * rebuilds the full path from it.
	 */
	private String voiceFileName = null;
	
	private volatile boolean isRecording = false;

	private long startTime;

	private long stopTime;

	/**
	 * Set only by the watchdog when the limit passes, and reset on every start.
	 */
	private boolean isTimeOut = false;
	
	private AudioRecorderListener audioRecorderListener;
	
	/**
	 * Recordings of 1000 ms or less are reported as too short.
	 */
	public static final int MIN_TIME_LEN = 1000;
		
	public AudioRecorder(AudioRecorderListener audioRecorderListener){
		this.audioRecorderListener = audioRecorderListener;
	}

	/**
	 * 开始录音
	 * @throws IOException 
	 */
	public void startRecord() throws IOException {
		
		// 判断是否有外部存储设备sdcard
		String state = Environment.getExternalStorageState();
		// Throws before any recorder exists, so a failure here leaves nothing to release.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			throw new IOException("SD Card is not mounted,It is  " + state + ".");
		}
		
		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + CommAppConstants.WY_VOICE_PATH_DIR;

		File destDir = new File(filePath);
		if (!destDir.exists()) {
			boolean ismkdirs = destDir.mkdirs();
			// 目标路径不存在则建立对应的目录。
			if (!ismkdirs) {
				throw new IOException("Path to file could not be created");
			}
		}
		voiceFileName = VoiceFileUtils.getVoiceFileName();
		
		// 拼接录音输出文件的完整路径
		filePath += voiceFileName + ".amr";

		// MediaRecorder needs the source, output format, encoder and output file set in this order
		// before prepare and start; other orders throw IllegalStateException.
		recorder = new MediaRecorder();

		// 设置录音时的音频源为麦克风
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

		// 设置输出文件的格式
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

		// 设置音频的编码格式
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// 设置输出文件路径
		recorder.setOutputFile(filePath);

		// 准备录音状态
		try {
			recorder.prepare();

			// 开始录音
			recorder.start();
		} catch (IOException | RuntimeException e) {
			// A recorder that cannot prepare or start, e.g. with the microphone busy, is released.
			recorder.release();
			throw e;
		}
		// The listener is told before isRecording is set, so a stopRecord or cancelRecord made
		// from inside onRecordStart does nothing.
		audioRecorderListener.onRecordStart();
		isRecording = true;
		System.out.println("开始录制");
		// 定义录音开始时间（ms）
		startTime = System.currentTimeMillis();
		
		// A new watchdog for each recording; it reads startTime, set just above, and isRecording,
		// which must already be true or its loop exits at once.
		timeLimitThread = new Thread(timeLimitRunnable);
		isTimeOut = false;
		timeLimitThread.start();

	}

	/**
	 * 停止录音，通过监听回调文件名称和录制时长
	 */
	public synchronized void stopRecord() {

		// Only the first end call acts; later calls, and calls made before any start, just print.
		if (isRecording) {
			recorder.stop();
			recorder.release();
			isRecording = false;

			stopTime = System.currentTimeMillis();
			long sumTime = stopTime - startTime;// 录制时长（ms）
			// For example, 800 ms gives onRecordTooShot, 30 000 ms gives onRecordStop and an
			// auto-stop after 60 001 ms gives onRecordTooLong; exactly 1000 counts as too short
			// and exactly 60 000 as too long.
			if (sumTime <= MIN_TIME_LEN) {
				audioRecorderListener.onRecordTooShot();
			}
			else if(sumTime >= MAX_TIME_LEN){
				audioRecorderListener.onRecordTooLong(voiceFileName, sumTime);
			}
			else{
				audioRecorderListener.onRecordStop(voiceFileName, sumTime);
			}
		}

		System.out.println("停止录制");
	}

	public synchronized void cancelRecord() {
		if (isRecording) {
			recorder.stop();
			recorder.release();
			isRecording = false;
			audioRecorderListener.onRecordCancel();
			// The path is rebuilt from the same directory constant and name as in startRecord, so
			// the two must stay in step.
			String filePath  = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ CommAppConstants.WY_VOICE_PATH_DIR
			+ voiceFileName
			+ ".amr";
			
			File file = new File(filePath);     
			if (file != null && file.exists()) {     
			    file.delete();     
			    System.out.println("删除录音文件");
			}
		}
		System.out.println("取消录制");
	}
	
	private Thread timeLimitThread;
	
	/**
	 * Loops without sleeping until recording ends or more than MAX_TIME_LEN ms pass; if a normal
	 * stop comes first, the loop exits with isTimeOut still false and nothing more happens.
	 */
	private Runnable timeLimitRunnable = new Runnable() {
		@Override
		public void run() {
			while (isRecording) {
				if (System.currentTimeMillis() - startTime > MAX_TIME_LEN) {
					isTimeOut = true;
					break;
				}
			}
			if (isTimeOut) {
				System.out.println("录音时间最大" + MAX_TIME_LEN + ",自动关闭录音");
				// Runs on the watchdog thread, so onRecordTooLong is called off the caller's
				// thread; synchronization keeps it from overlapping a manual stop.
				stopRecord();
			}
		}
	};

	public boolean isRecording() {
		return isRecording;
	}

}
