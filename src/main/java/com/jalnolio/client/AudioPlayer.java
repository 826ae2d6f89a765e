package com.jalnolio.client;

import com.jalnolio.JalnoLioMod;

import java.util.concurrent.atomic.AtomicLong;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Plays raw PCM audio data through Java SourceDataLine.
 * Expects signed 16-bit mono PCM at the given sample rate.
 */
@Environment(EnvType.CLIENT)
public class AudioPlayer {

	private static AudioPlayer instance;

	private volatile boolean playing = false;
	private final AtomicLong bytesPlayed = new AtomicLong(0);
	private volatile long totalBytes = 0;
	private Thread playbackThread;
	private SourceDataLine line;

	public static AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	private AudioPlayer() {
	}

	/**
	 * Play PCM audio data (signed 16-bit, mono, little-endian).
	 * Runs in background thread. Calls onComplete when finished.
	 *
	 * @param pcmData  Raw PCM bytes
	 * @param sampleRate  Sample rate in Hz
	 * @param onComplete  Called when playback finishes or is stopped
	 */
	public void play(byte[] pcmData, int sampleRate, Runnable onComplete) {
		// Any earlier playback is stopped first, so only one line plays at a time and the progress
		// counters restart.
		stop();

		// Null or empty data still runs onComplete, synchronously on the caller's thread.
		if (pcmData == null || pcmData.length == 0) {
			if (onComplete != null) onComplete.run();
			return;
		}

		totalBytes = pcmData.length;
		bytesPlayed.set(0);
		playing = true;

		AudioFormat format = new AudioFormat(
			AudioFormat.Encoding.PCM_SIGNED,
			sampleRate,
			16,   // 16-bit
			1,    // mono
			2,    // frame size (2 bytes)
			sampleRate,
			false // little-endian
		);

		playbackThread = new Thread(() -> {
			try {
				DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
				// The line is opened on the playback thread, so a failure to open still reaches
				// onComplete through the finally block. The thread keeps its own reference, as stop()
				// clears the field from another thread.
				SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
				this.line = line;
				line.open(format);
				line.start();

				int bufferSize = 4096;
				int offset = 0;

				while (playing && offset < pcmData.length) {
					int len = Math.min(bufferSize, pcmData.length - offset);
					int written = line.write(pcmData, offset, len);
					// write may accept fewer bytes than requested, so offset advances only by what
					// was actually written.
					offset += written;
					bytesPlayed.set(offset);
				}

				// The line is drained only at the natural end. After stop(), any audio still
				// buffered is dropped.
				if (playing) {
					line.drain();
				}
				line.stop();
				line.close();
				this.line = null;

			} catch (LineUnavailableException e) {
				JalnoLioMod.LOGGER.error("AudioPlayer: line unavailable: {}", e.getMessage());
			} catch (Exception e) {
				JalnoLioMod.LOGGER.error("AudioPlayer: playback error: {}", e.getMessage());
			} finally {
				playing = false;
				if (onComplete != null) {
					onComplete.run();
				}
			}
		}, "JalnoLio-AudioPlayer");
		playbackThread.setDaemon(true);
		playbackThread.start();

		JalnoLioMod.LOGGER.info("AudioPlayer: started playback ({} bytes, {}Hz)", pcmData.length, sampleRate);
	}

	/**
	 * Get playback progress (0.0 to 1.0)
	 */
	public float getProgress() {
		if (totalBytes <= 0) return 0;
		// For example, 32000 of 64000 bytes written gives 0.5. This counts bytes handed to the
		// line, which can run ahead of what is heard.
		return Math.min(1.0f, (float) bytesPlayed.get() / totalBytes);
	}

	/**
	 * Stop playback immediately
	 */
	public void stop() {
		playing = false;
		if (line != null) {
			try {
				line.stop();
				line.close();
			} catch (Exception e) {
				// ignore
			}
			line = null;
		}
		if (playbackThread != null) {
			try {
				// Waits up to 500 ms for the thread, whose finally block clears playing and runs
				// onComplete.
				playbackThread.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			playbackThread = null;
		}
		bytesPlayed.set(0);
		totalBytes = 0;
	}

	/**
	 * Check if currently playing
	 */
	public boolean isPlaying() {
		return playing;
	}
}
