package com.jalnolio.client;

import com.jalnolio.JalnoLioMod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Audio capture service for recording microphone input.
 * Captures PCM audio at 16kHz mono for sending to cloud STT.
 */
@Environment(EnvType.CLIENT)
public class AudioCapture {

	/**
	 * Mono 16-bit little-endian at 16 kHz, so each frame is 2 bytes, low byte first. convertToWav
	 * and getCurrentLevel both rely on this layout.
	 */
	private static final AudioFormat FORMAT = new AudioFormat(
		AudioFormat.Encoding.PCM_SIGNED,
		16000.0f,  // Sample rate
		16,        // Bits per sample
		1,         // Mono
		2,         // Frame size
		16000.0f,  // Frame rate
		false      // Little-endian
	);

	private TargetDataLine microphone;
	private ByteArrayOutputStream audioBuffer;
	private Thread captureThread;
	private volatile boolean isRecording = false;
	private volatile boolean hasPermission = false;

	/**
	 * Created lazily on first use. The constructor probes the microphone once, so hasPermission
	 * reflects only that single probe.
	 */
	private static AudioCapture instance;

	public static AudioCapture getInstance() {
		if (instance == null) {
			instance = new AudioCapture();
		}
		return instance;
	}

	private AudioCapture() {
		// Check permission on construction
		checkMicrophonePermission();
	}

	/**
	 * Check if microphone is available.
	 */
	private void checkMicrophonePermission() {
		try {
			DataLine.Info info = new DataLine.Info(TargetDataLine.class, FORMAT);
			if (!AudioSystem.isLineSupported(info)) {
				JalnoLioMod.LOGGER.warn("Microphone not supported on this system");
				hasPermission = false;
				return;
			}

			// Try to actually open the line
			TargetDataLine testLine = (TargetDataLine) AudioSystem.getLine(info);
			// Opening and then closing the line shows the device can really be acquired in this
			// format. isLineSupported alone does not prove that.
			testLine.open(FORMAT);
			testLine.close();
			hasPermission = true;
			JalnoLioMod.LOGGER.info("Microphone access available");
		} catch (LineUnavailableException e) {
			JalnoLioMod.LOGGER.warn("Microphone not available: " + e.getMessage());
			hasPermission = false;
		} catch (SecurityException e) {
			JalnoLioMod.LOGGER.warn("Microphone permission denied: " + e.getMessage());
			hasPermission = false;
		}
	}

	/**
	 * Check if we have microphone permission
	 */
	public boolean hasMicrophonePermission() {
		return hasPermission;
	}

	/**
	 * Start recording from the microphone
	 * @return true if recording started successfully
	 */
	public boolean start() {
		// Calling start while already recording does nothing, reports success and keeps the
		// current buffer.
		if (isRecording) {
			return true;
		}

		if (!hasPermission) {
			JalnoLioMod.LOGGER.warn("Cannot start recording - no microphone permission");
			return false;
		}

		try {
			DataLine.Info info = new DataLine.Info(TargetDataLine.class, FORMAT);
			microphone = (TargetDataLine) AudioSystem.getLine(info);
			microphone.open(FORMAT);

			// The buffer and the flag are set before the thread starts, because the read loop ends
			// as soon as isRecording is false.
			audioBuffer = new ByteArrayOutputStream();
			isRecording = true;

			microphone.start();

			// Capture thread
			captureThread = new Thread(() -> {
				byte[] buffer = new byte[4096];

				while (isRecording) {
					int bytesRead = microphone.read(buffer, 0, buffer.length);
					if (bytesRead > 0) {
						audioBuffer.write(buffer, 0, bytesRead);
					}
				}
			}, "JalnoLio-AudioCapture");

			captureThread.start();
			JalnoLioMod.LOGGER.info("Started audio recording");
			return true;

		} catch (LineUnavailableException e) {
			JalnoLioMod.LOGGER.error("Failed to start recording: " + e.getMessage());
			isRecording = false;
			return false;
		}
	}

	/**
	 * Stop recording and return the captured audio as WAV bytes
	 * @return WAV audio data, or empty array if no recording
	 */
	public byte[] stop() {
		if (!isRecording) {
			return new byte[0];
		}

		isRecording = false;

		// Wait for capture thread to finish
		if (captureThread != null) {
			try {
				// The wait is capped at 1 s. The loop only notices the flag after its current
				// blocking read returns.
				captureThread.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		// Stop and close microphone
		if (microphone != null) {
			microphone.stop();
			microphone.close();
			microphone = null;
		}

		// Get raw PCM data
		byte[] rawAudio = audioBuffer.toByteArray();
		audioBuffer = null;

		// 1000 bytes is 500 samples, about 31 ms at 16 kHz. Anything shorter counts as no
		// recording and returns an empty array.
		if (rawAudio.length < 1000) {
			JalnoLioMod.LOGGER.warn("Recording too short: " + rawAudio.length + " bytes");
			return new byte[0];
		}

		// Convert to WAV format for STT API
		byte[] wavData = convertToWav(rawAudio);
		JalnoLioMod.LOGGER.info("Stopped recording: " + wavData.length + " bytes WAV");
		return wavData;
	}

	/**
	 * Cancel recording without saving
	 */
	public void cancel() {
		isRecording = false;

		if (captureThread != null) {
			try {
				captureThread.join(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		if (microphone != null) {
			microphone.stop();
			microphone.close();
			microphone = null;
		}

		audioBuffer = null;
		JalnoLioMod.LOGGER.info("Recording cancelled");
	}

	/**
	 * Check if currently recording
	 */
	public boolean isRecording() {
		return isRecording;
	}

	/**
	 * Convert raw PCM to WAV format
	 */
	private byte[] convertToWav(byte[] rawAudio) {
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(rawAudio);
			// The frame count is bytes divided by the 2-byte frame size. For example, 32000 bytes
			// gives 16000 frames, which is one second.
			AudioInputStream ais = new AudioInputStream(bais, FORMAT, rawAudio.length / FORMAT.getFrameSize());

			ByteArrayOutputStream wavOutput = new ByteArrayOutputStream();
			AudioSystem.write(ais, AudioFileFormat.Type.WAVE, wavOutput);

			return wavOutput.toByteArray();
		} catch (IOException e) {
			JalnoLioMod.LOGGER.error("Failed to convert to WAV: " + e.getMessage());
			return new byte[0];
		}
	}

	/**
	 * Get current recording level (0.0 to 1.0) for UI visualization
	 */
	public float getCurrentLevel() {
		if (!isRecording || audioBuffer == null) {
			return 0;
		}

		// Average absolute amplitude of the last 50 samples
		byte[] data = audioBuffer.toByteArray();
		if (data.length < 100) {
			return 0;
		}

		int sum = 0;
		int start = Math.max(0, data.length - 100);
		for (int i = start; i < data.length; i += 2) {
			// The high byte keeps its sign and the low byte is masked to 0..255, which rebuilds a
			// signed little-endian sample.
			int sample = (data[i + 1] << 8) | (data[i] & 0xFF);
			sum += Math.abs(sample);
		}

		// The divisor is 50 because the last 100 bytes hold 50 samples. An average of 5000 gives a
		// level of 0.5.
		float average = sum / 50.0f;
		// Normalize to 0-1 range (assuming max amplitude around 10000)
		return Math.min(1.0f, average / 10000.0f);
	}
}
