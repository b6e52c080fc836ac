/*
 * Lists the saved recordings and offers playback, showing the path, deletion and sharing for one
 * of them. initId reads the recordings folder on external storage into four parallel lists that
 * HistoryAdapter shows row by row. A tap opens the player, and a long press opens a menu with the
 * same actions. Every action rebuilds the file path from selectedFile, the bare file name of the
 * last row picked or the name passed in as "FileToPlay". The player dialog, its seek bar, the
 * progress handler and mediaPlayer are shared fields: showPlayDialog creates them,
 * startPlayProgressUpdater polls them and stopPlayer tears them down.
 */
package com.galderex.voicerecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class HistoryActivity extends Activity implements View.OnClickListener {
	ListView listview;
	/**
	 * This list and the three below are kept index-aligned: entry i of each describes the same
	 * file and matches list row i.
	 */
	ArrayList<String> fileNames=new ArrayList<String>();
	ArrayList<Integer> fileIcons= new ArrayList<Integer>();
	ArrayList<String> fileDesc= new ArrayList<String>();
	ArrayList<String> fileTime= new ArrayList<String>();
	/**
	 * Holds only the file name, not the full path; each user joins it to the recordings folder.
	 */
	StringBuffer selectedFile;
	Dialog deleteDialog,playDialog;
	Button yesButton,noButton,ppButton,doneButton;
	SeekBar seekBar;
	MediaPlayer mediaPlayer;
	AdView adView;
	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		initId();
	    loadAd();
		try
		{
			
			String f=getIntent().getStringExtra("FileToPlay");
			// When the activity is opened to play a specific recording, the player is shown 300 ms
			// later through the handler, after onCreate has returned.
			if(f!=null)
			{
				selectedFile=new StringBuffer(f);
				VUtil.trace("Selected File is ", " = "+selectedFile.toString());
				playExternalFileHandler.sendMessageDelayed(playExternalFileHandler.obtainMessage(), 300);
				
			}
			
		}
		catch(Throwable t){}
		
	}
	private String getDoubleString(String st) {
		// Left-pads a one-character number, so "7" becomes "07"; longer strings are returned as
		// they are.
		if(st.length()==1) {return "0"+st;}
		else {return st;}
	}
	private void initId(){
		
		listview = (ListView) findViewById(R.id.appList);
		TextView emptyText=(TextView)findViewById(R.id.emptyView);
		listview.setEmptyView(emptyText);
		// The lists are cleared first because initId runs again after a delete and would otherwise
		// append duplicate rows.
		fileNames.clear();
		fileIcons.clear();
		fileDesc.clear();
		fileTime.clear();
		try{
		// If the folder is missing, listFiles returns null and the loop throws; the catch leaves
		// the lists empty, so the empty view is shown.
		File[] files=new File(Environment.getExternalStorageDirectory(),File.separatorChar+"MVoiceRecorder").listFiles();
		ArrayList<String> tempFiles=new ArrayList<String>();
		for(int i=0;i<files.length;i++)
		{
			tempFiles.add(files[i].getAbsolutePath());
		}
		// Sort the files by name
		Collections.sort(tempFiles, new Comparator<String>() {
			public int compare(String object1, String object2) {
				int result = 0;
				try {
					// Numeric strings compare as numbers; anything else, such as these full paths,
					// falls back to string order, which puts the files of one folder in name
					// order.
					result = Integer.valueOf(object1).compareTo(Integer.valueOf(object2));
				
					
			} catch (NumberFormatException e) {
					result = object1.compareTo(object2);
			}
					return result;
			}
	   });

		for(int i=0;i<tempFiles.size();i++)
		{
			
			String	fName=tempFiles.get(i);
			File file=new File(fName);
			
			// The .nomedia marker file is skipped, so it never gets a row.
			if(!file.getName().equalsIgnoreCase(".nomedia"))
			{
				fileNames.add(file.getName());
				
				// The size is shown in KB with up to two decimals; for example, 1536 bytes gives
				// 1.5 and is shown as "1.5".
				double fileSize=file.length()/1024.0;
				DecimalFormat df= new DecimalFormat("##.##");
				String fs=df.format(fileSize);
				
				Date lastModDate= new Date(file.lastModified());
				
				Calendar c= Calendar.getInstance();
				
				c.setTime(lastModDate);
				
				
				//dd-mm-yy hh:mmtt 
				
				//Date
				String dd=getDoubleString(""+c.get(Calendar.DATE));
				// Calendar months start at zero, so one is added; January becomes "01".
				String mm=getDoubleString(""+(c.get(Calendar.MONTH)+1));
				String yy=""+(c.get(Calendar.YEAR));
				
				//Time
				String hh=getDoubleString(""+(c.get(Calendar.HOUR)==0?12:c.get(Calendar.HOUR)));
				String min=getDoubleString(""+c.get(Calendar.MINUTE));
				String amPm= (c.get(Calendar.AM_PM)==Calendar.AM)?"AM":"PM";
				
				String dt=dd+"-"+mm+"-"+yy;
				
				fileTime.add(hh+":"+min+" "+amPm);
				fileDesc.add(fs+" KB  "+dt);	
				fileIcons.add(R.drawable.notification_icon_green);
			
				VUtil.trace("Files", "FileName:"+file.getName());
			}
			
		}
		
		
		
	}catch(Throwable t){}
	
		// The adapter uses the five-argument constructor, so the time string fills the third text
		// line of each row.
		HistoryAdapter adapter=new HistoryAdapter(this, fileIcons,fileNames,fileDesc,fileTime);
		listview.setAdapter(adapter);
		
		 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
				  try{
					  // The position indexes fileNames directly, because the adapter rows share
					  // the same ordering.
					  selectedFile=new StringBuffer(fileNames.get(position));
					  VUtil.trace("Selected File is ", " = "+selectedFile.toString());
					  showPlayDialog();
				  }catch(Throwable t){}
				  
			  }
			});
		 listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView parent, View view,
					int position, long id) {
				VUtil.trace("Its Long Press", "====");
				selectedFile=new StringBuffer(fileNames.get(position));
				VUtil.trace("Selected File is ", " = "+selectedFile.toString());
				ShowDialog();
				// Returning true consumes the long press, so the normal tap handler does not also
				// open the player.
				return true;
			}
		});
	}
	/**
	 * Opens the player for the "FileToPlay" extra once the delayed message from onCreate is
	 * delivered.
	 */
	private Handler playExternalFileHandler= new Handler()
	{
		public void handleMessage(Message msg) {
			showPlayDialog();
	 	}
		
	};
	/**
	 * Shows the long-press menu; each click position maps to the entry at the same index in
	 * appNames.
	 */
	public void ShowDialog() {
		final	Dialog dialog = new Dialog(this);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.more_menu);
		
		
		
		ListView listview = (ListView)dialog.findViewById(R.id.dialogListView);
		  
		  
		  // These three arrays are parallel and must keep the same order as the switch cases
		  // below.
		  String [] appNames={"Play","File Location","Delete","Share"};
		  int [] appicons={R.drawable.notification_icon_green,R.drawable.notification_icon_green,R.drawable.notification_icon_green,R.drawable.notification_icon_green};
		  String [] appDesc={"Play/Pause/Rewind recoded file","Show location of selected saved file","Delete selected file permanently","Share file with friends"};

		  
		  MyAdapter adapter = new MyAdapter(this, appicons,appNames,appDesc);
		  listview.setAdapter(adapter);
		  listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				  public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
					  		switch(position)
							  {
							  case 0:
								  try
								  {
									  // Each branch dismisses the menu before acting, so the next
									  // dialog or toast does not appear over it.
									  dialog.dismiss();
									  showPlayDialog();
								  }
								  catch(Throwable t){VUtil.trace("issue ", " = "+t.toString());}
								  break;
							  case 1:
								  try
								  {
									  dialog.dismiss();
									  // Only shows the full path of the selected recording;
									  // nothing is opened.
									  File file=new File(Environment.getExternalStorageDirectory(),File.separatorChar+"MVoiceRecorder"+File.separatorChar+selectedFile.toString());
									    	
									  	Toast.makeText(getApplicationContext(), file.getAbsolutePath(), Toast.LENGTH_LONG).show();
								  }
								  catch(Throwable t){VUtil.trace("issue ", " = "+t.toString());}
								  break;
							  case 2:
								  try
								  {
									  dialog.dismiss();
								      showDeleteDialog();
								  }
								  catch(Throwable t){VUtil.trace("issue ", " = "+t.toString());}
								  break;
								case 3:
									try
									  {
										  dialog.dismiss();
										  File file=new File(Environment.getExternalStorageDirectory(),File.separatorChar+"MVoiceRecorder"+File.separatorChar+selectedFile.toString());
										  // The recording goes out as a file Uri in EXTRA_STREAM,
										  // while the subject is the file name and the body is a
										  // fixed message.
										  Intent sharingIntent = new Intent(Intent.ACTION_SEND);
										  sharingIntent.setType("text/plain");
										  String shareBody = "Here is the recorded file";
										  sharingIntent.putExtra(Intent.EXTRA_SUBJECT, selectedFile.toString());
										  sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
										  Uri fileUri=Uri.fromFile(file);
										  sharingIntent.putExtra(Intent.EXTRA_STREAM,fileUri);
										  startActivity(sharingIntent);
									  }
									  catch(Throwable t){VUtil.trace("issue ", " = "+t.toString());}
									  break;
								                 
							  }
				  }
				});
		  	     	
		  
		  dialog.show();
	}
	
	/**
	 * Reports true only when the Play Store package exists and its label is not "Market"; a
	 * missing package gives false.
	 */
	public boolean isGooglePlayInstalled(Context pContext) {
	    PackageManager pm = pContext.getPackageManager();
	    boolean app_installed = false;
	    try {
	        PackageInfo info = pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
	        String label = (String) info.applicationInfo.loadLabel(pm);
	        app_installed = (label != null && !label.equals("Market"));
	    }
	    catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;    
	}
	
	
	/*MediaPlayer Code */
	private void showPlayDialog()
	{
		// A new dialog and new button references are made on each call, and onClick compares
		// against these fields to tell the buttons apart.
		playDialog=new Dialog(this);
		playDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		playDialog.setContentView(R.layout.player_dialog);
		// The dialog cannot be cancelled, so the Done button is the way to close it.
		playDialog.setCancelable(false);
		ppButton=(Button)playDialog.findViewById(R.id.ppButton);
		doneButton=(Button)playDialog.findViewById(R.id.doneButton);
		seekBar=(SeekBar)playDialog.findViewById(R.id.seekBar1);
		ppButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);
		// The screen is kept on while the player is open; Done and onCancel clear the flag again.
		playDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		playDialog.show();
		
		try{
			    File file=new File(Environment.getExternalStorageDirectory(),File.separatorChar+"MVoiceRecorder"+File.separatorChar+selectedFile.toString());
		    	// MediaPlayer.create returns null when the file cannot be opened, so the next line
		    	// throws; the catch logs it and the dialog stays open without a player.
		    	mediaPlayer = MediaPlayer.create(this,Uri.parse(file.getAbsolutePath()));
		    	// The seek bar range is set in milliseconds, the same unit as getCurrentPosition
		    	// and seekTo.
		    	seekBar.setMax(mediaPlayer.getDuration());
		    	
		    	seekBar.setOnTouchListener(
		    	           new View.OnTouchListener()
		    	           {
		    	               public boolean onTouch(View v, MotionEvent event)
		    	               {
		    	            	   seekChange(v);
		    	            	   // Returning false lets the seek bar still handle the touch and
		    	            	   // move its thumb.
		    	            	   return false;
		    	                    
		    	               }
		    	               
		    	           });
		    	
		    	mediaPlayer.start();
		    	startPlayProgressUpdater();
		}
		catch(Throwable t){
			VUtil.trace("Issue Dialog", " = "+t.toString());
			t.printStackTrace();
			
		}
		
		
		playDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog) {
				
				playDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				stopPlayer();
				
			}});
	}
	private final Handler handler = new Handler();
	 
	/**
	 * While playing, each call sets the seek bar and then schedules itself again after 1000 ms.
	 * When playback has stopped or been paused, it sets the button to "Play" and stops
	 * rescheduling. Pressing Pause therefore shows "Play" on the next tick.
	 */
	public void startPlayProgressUpdater() {
				seekBar.setProgress( mediaPlayer.getCurrentPosition());
				if (mediaPlayer.isPlaying()) {
					Runnable updater = new Runnable() {
					public void run() {
					startPlayProgressUpdater();
					}
					};
					handler.postDelayed(updater,1000);
					ppButton.setText("Pause");
				}
				else
				{
					mediaPlayer.pause();
					ppButton.setText("Play");
					seekBar.setProgress(mediaPlayer.getCurrentPosition());
				}
			
		}
	
	private void seekChange(View v){
		// Seeking is only applied while audio is playing; touches on a paused player move only the
		// thumb.
		if(mediaPlayer.isPlaying()){
			SeekBar sb = (SeekBar)v;
			mediaPlayer.seekTo(sb.getProgress());
		}
	}
	@Override
	public void onClick(View v) {
			 try{
			
				if(v==ppButton) 
				{ 
					// The button label stands for the player state: "Pause" means audio is
					// playing.
					if(ppButton.getText().toString().equalsIgnoreCase("Pause"))
					{mediaPlayer.pause();}
					else if(ppButton.getText().toString().equalsIgnoreCase("Play"))
					{
						mediaPlayer.start();
						// The updater is restarted here because its loop ended when playback
						// paused.
						startPlayProgressUpdater(); 
					}
					
				
				}
				if(v==doneButton)
				{
					playDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					stopPlayer();
					playDialog.dismiss();
				}
				if(v==yesButton)
				{
					deleteDialog.dismiss();
					File file=new File(Environment.getExternalStorageDirectory(),File.separatorChar+"MVoiceRecorder"+File.separatorChar+selectedFile.toString());
					// After a successful delete, initId rebuilds the lists and the adapter so the
					// row disappears.
					if(file.exists())
					{	file.delete();
						initId();
					}
					
				}
				if(v==noButton)
				{
					deleteDialog.dismiss();
				}
				
			 }catch(Throwable t){}
		
	}
	private void stopPlayer()
	{
		try{
				// Pending updater callbacks are removed first, so none runs against the player
				// after it is released.
				handler.removeCallbacksAndMessages(null);
				mediaPlayer.stop();
				mediaPlayer.release();
				// The player is released here, so a later dialog must create a new one.
				seekBar.setProgress(0);
			}catch(Throwable t){}
		
	}
	
	
	private void showDeleteDialog()
	{
		// Like the player dialog, this is rebuilt on each call, and onClick matches the yesButton
		// and noButton fields against it.
		deleteDialog=new Dialog(this);
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.setContentView(R.layout.delete_dialog);
		deleteDialog.setCancelable(true);
		yesButton=(Button)deleteDialog.findViewById(R.id.yesButton);
		noButton=(Button)deleteDialog.findViewById(R.id.noButton);
		TextView tv=(TextView)deleteDialog.findViewById(R.id.fileNameTxt);
		tv.setText("File : "+selectedFile.toString());
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		deleteDialog.show();
		
	}
	 private void loadAd()
	 {try{
		 	adView=(AdView)findViewById(R.id.adView);
		 	AdRequest adRequest = new AdRequest.Builder().build();
		   adView.loadAd(adRequest);
	 }catch(Throwable t){}
	 }
	 
	 @Override
	    protected void onPause() {
	        super.onPause();
		 	try{
		 		adView.pause();
		 		// Playback is paused, not stopped, when the activity leaves the foreground; it
		 		// does not resume on its own.
		 		if(mediaPlayer.isPlaying())
		 		{
		 			mediaPlayer.pause();
		 		}
		 	}catch(Throwable t){}
	    }
	    @Override
	    protected void onResume() {
	        super.onResume();
	    	try{
	    		adView.resume();
	    	}catch(Throwable t){}
	    }
	    
	    @Override
	    protected void onDestroy() {
	        
	    	try{
	    		adView.destroy();
		 		// The isPlaying check throws when no player was created, or Done already released it.
		 		// The catch absorbs it and super.onDestroy still runs.
		 		if(mediaPlayer.isPlaying())
		 		{
		 			mediaPlayer.stop();
		 		}
		 		stopPlayer();
	    	}catch(Throwable t){}
	    	
	        super.onDestroy();
	    }
	 

	

	
}
