/*
 * Shows a live waveform of the microphone input while recording is on. Each Start click starts a
 * new RecordAudio task that records 8000 Hz mono 16-bit audio in blocks and publishes each block
 * scaled to the range -1 to 1. onProgressUpdate draws one vertical line per sample on a 320-by-500
 * bitmap shown in the ImageView. The started flag is shared by the UI thread and the background
 * loop, and Stop clears it to end the loop.
 */
package com.galderex.voicerecorder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class MainActivity extends Activity implements View.OnClickListener{

	Bitmap bitmap;
	Canvas canvas;
	Paint paint;
	ImageView imageView;

	RecordAudio recordTask;
	Button startStopButton;

	int frequency = 8000;

	int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;

	int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * At 8000 Hz, a block of 320 samples covers 40 ms, and its width matches the 320-pixel bitmap,
	 * one column per sample.
	 */
	int blockSize = 320;

	/**
	 * Volatile so the background loop sees the UI thread's change and exits.
	 */
	volatile boolean started = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		startStopButton = (Button) findViewById(R.id.startStopButton);
		startStopButton.setOnClickListener(this);

		imageView = (ImageView)this.findViewById(R.id.imageView1);
		bitmap = Bitmap.createBitmap(320, 500, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setColor(Color.GREEN);
		imageView.setImageBitmap(bitmap);
	}


	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	public void onClick(View view) {

		if(started) {
			started = false;
			startStopButton.setText("Start");
			// Clearing started ends the read loop, so the task stops and releases the recorder
			// even without the cancel request.
			recordTask.cancel(true);
		} else {
			started = true;
			startStopButton.setText("Stop");
			recordTask = new RecordAudio();
			recordTask.execute();
		}
	}
	public class RecordAudio extends AsyncTask<Void, double[], Void> {


		@Override
		protected Void doInBackground(Void... params) {
			AudioRecord audioRecord = null;
			try{
				
				int bufferSize = AudioRecord.getMinBufferSize(frequency, 
						channelConfiguration, audioEncoding);
				
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, 
						channelConfiguration, audioEncoding, bufferSize);


				short[] buffer = new short[blockSize];
				double[] toTransform = new double[blockSize];

				audioRecord.startRecording();

				while(started) {
					int bufferReadResult = audioRecord.read(buffer, 0, blockSize);
					// When a read returns fewer samples, or an error code below zero, the rest of
					// toTransform keeps its earlier values, and those are still drawn.
					for (int i = 0; i < blockSize && i < bufferReadResult; i++) {
						// Dividing by 32768 maps a 16-bit sample to the range -1 to 1; for
						// example, 16384 becomes 0.5.
						toTransform[i] = buffer[i]/32768.0; // signed 16 bit
					}
	                
					publishProgress(toTransform);
				}
				
				audioRecord.stop();

			}catch(Throwable t){
				t.printStackTrace();
				Log.e("AudioRecord", "Recording Failed");
			}
			// The recorder is released on both paths, after a normal stop or after a failure.
			if(audioRecord != null) audioRecord.release();

			return null;
		}

		
		@Override
		protected void onProgressUpdate(double[]... toTransform) {
			// The canvas is cleared to black on every update, so only the latest block is visible.
			canvas.drawColor(Color.BLACK);

			for (int i = 0; i < toTransform[0].length; i++) {
				// The sample is scaled by 160 pixels, so downy stays between 160 and 480. For
				// example, a sample of 1.0 gives 160.
				int downy = (int) (320 - (toTransform[0][i] * 160));
				int upy = 10;

				canvas.drawLine(i, downy, i, upy, paint);

			}
			imageView.invalidate();

		}

	}
}
