package com.galderex.voicerecorder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone in tests: each read hands on the next fed chunk, or nothing after a short wait,
 * as a real read blocks.
 */
class Mic implements ShadowAudioRecord.AudioRecordSource {
	private final BlockingQueue<byte[]> chunks = new LinkedBlockingQueue<byte[]>();
	private final Semaphore reads = new Semaphore(0);

	@Override
	public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
		// Released before the wait, so feed can tell that the recorder came back for another read.
		reads.release();
		try {
			// A short poll stands in for a blocking read. When nothing is fed, the read returns 0
			// bytes.
			byte[] chunk = chunks.poll(5, TimeUnit.MILLISECONDS);
			if (chunk == null) {
				return 0;
			}
			System.arraycopy(chunk, 0, data, offset, chunk.length);
			return chunk.length;
		} catch (InterruptedException e) {
			return 0;
		}
	}

	@Override
	public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
		for (int i = 0; i < size; i++) {
			// 16384 is half of the 16-bit full scale, 32767.
			data[offset + i] = 16384;
		}
		return size;
	}

	/** Returns once the recorder has read the chunk and come back for more. */
	void feed(byte[] chunk) throws InterruptedException {
		chunks.put(chunk);
		while (!chunks.isEmpty()) {
			Thread.sleep(1);
		}
		// Permits from earlier reads are dropped first. A new read starts only after the recorder
		// has handled the previous chunk.
		reads.drainPermits();
		if (!reads.tryAcquire(10, TimeUnit.SECONDS)) {
			throw new AssertionError("the recorder stopped reading");
		}
	}
}
