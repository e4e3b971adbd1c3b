/*
 * Encodes a raw PCM file to MP3 bytes through a native encoder loaded from the Lamemp3 library.
 * convertAudioFiles calls init, then encode for each 4 KB chunk read from the file, then flush,
 * and finally destroy. It collects every returned byte array in memory.
 */
package com.galvifen.lamemp3;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class Pcm2mp3 {

	static {
		System.loadLibrary("Lamemp3");
	}

	public native void init(int channels, int sampleRate, int bitsPerSample);

	public native byte[] encode(short[] buffer_l, int nSamples);

	public native byte[] flush(int size);

	public native void destroy();

	public static short[] byteArray2ShortArray(byte[] data) {
		short[] retVal = new short[data.length / 2];

		byte[] two = new byte[2];

		for (int i = 0, j = 0; i < data.length; i += 2, j++) {
			two[0] = data[i];
			two[1] = data[i + 1];
			retVal[j] = byteToShort(two);
		}

		return retVal;
	}

	/**
	 * Little-endian: b[0] is the low byte and b[1] the high one, so {0x34, 0x12} gives 0x1234.
	 */
	public static short byteToShort(byte[] b) {
		return (short) ((((short) b[0]) & 0xff) | (((short) b[1]) & 0xff) << 8);
	}

	public byte[] convertAudioFiles(String pcmPath) throws Exception {
		int channel = 1;
		int rate = 16000;

		// The input is read as mono, 16 kHz, 16-bit samples.
		init(channel, rate, 16);

		FileInputStream inputStream = null;
		byte[] ret;
		try {
			inputStream = new FileInputStream(pcmPath);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024 * 4];
			int n = 0;
			while (-1 != (n = inputStream.read(buffer))) {
				short[] short_buffer_l = byteArray2ShortArray(buffer);
				// The whole buffer is converted, but only the n / 2 samples just read are passed
				// to the encoder.
				int shortlength_l = n / 2;
				byte[] mp3buffer = encode(short_buffer_l, shortlength_l);
				bos.write(mp3buffer, 0, mp3buffer.length);
			}

			int flushResult = 1024 * 4;
			byte[] buffer_flush = flush(flushResult);
			bos.write(buffer_flush, 0, buffer_flush.length);

			ret = bos.toByteArray();
			bos.close();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} finally {
				// Runs even when reading or encoding throws, and only after the file is closed.
				destroy();
			}
		}

		System.out.println("Pcm2mp3 Convert OK!");
		return ret;
	}
}
