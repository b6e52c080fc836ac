/*
 * Finds a microphone recording setup that the device accepts and stores the chosen settings in
 * static fields. findAudioRecord tries each sample rate, then 8-bit before 16-bit, then mono
 * before stereo. It returns the first AudioRecord that reaches the initialized state, or null when
 * none does.
 */
package com.galderex.voicerecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioUtil {
	public static int _bits = AudioFormat.ENCODING_PCM_16BIT,_selectedRATE=441000, _channels = AudioFormat.CHANNEL_IN_STEREO, _audioFormat = AudioFormat.ENCODING_PCM_16BIT,_bufferSize=1024;

    /**
     * The order of this list sets the order of attempts, so 44100 Hz is chosen whenever the device
     * accepts it.
     */
    private static int[] mSampleRates = new int[] { 44100,8000,11000,16000,22000, 32000 };
	
	 
    public static AudioRecord findAudioRecord() {
        for (int rate : mSampleRates) {
            for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_8BIT,AudioFormat.ENCODING_PCM_16BIT }) {
                for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) {
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
         
                        VUtil.trace("AuDIO INIT", "Attempting rate " + rate + "Hz, bits: " + audioFormat
                                + ", channel: " + channelConfig+", BufferSize: "+bufferSize);
         
                        // The fields are set before the state check, so after a null return they
                        // hold the last combination whose recorder was built.
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, audioFormat, bufferSize);
                            _selectedRATE=rate;
                            _channels=channelConfig;
                            _bits=audioFormat;
                            _audioFormat=	audioFormat;
                            _bufferSize=bufferSize;
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
                            // A recorder that failed to initialize is released before the next
                            // combination is tried.
                            recorder.release();
                        }
                    } catch (Exception e) {
                        VUtil.trace("AuDIO INIT",rate + "Exception, keep trying."+e);
                    }
                }
            }
        }
        return null;
    }
}
