/*
 * Shows the details of one word, fetched from the server using the word id and module id passed in
 * the Intent. A background task fills fdata, and then the UI thread fills the text views, loads
 * the picture from a local file or the network, and plays the word's audio at once. Audio plays on
 * a worker thread through one shared MediaPlayer. A ticker thread started from onResume posts a
 * message every 100 ms, and the handler uses boolhandler_music_img and sum_music to animate the
 * speaker icon. Every exit stops the player and reports moduleId to Multiple_modules_time before
 * finishing.
 */
package com.zalribex;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.ResourceUtils;
import com.squareup.picasso.Picasso;

import module.PublicMethods.PublicMethods;
import module.common.constants.AppConstants;
import module.common.constants.NetWorkUtils;
import module.common.http.HttpRequester;
import module.common.task.AsyncTask;
import module.encapsulation.Multiple_modules_time;
import module.flashcard.FlashCardBean;
import module.user.JsonParser;

public class Activity_Word_Detail extends ActivityBase{
	RelativeLayout addv;
	LayoutInflater inflater;
	TextView tv_word,tv_word_property,tv_example_sentence,tv_translate,tv_continue_topic;
	ImageView iv_sound,image_word_pictures;
	String sessionid="";
	String wordid="";
	private MediaPlayer mediaPlayer;
	FlashCardBean fdata;
	/**
	 * Keeps "-10" only until initdata reads the moduleId extra; the activity finishes if that
	 * extra is missing.
	 */
	String moduleId="-10";
	LinearLayout lin_C;
	View View_C;
	/**
	 * 发音的handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_music = new Handler() {

        // One tick arrives about every 100 ms. While a sound plays, sum_music counts up and shows
        // blue1, blue2 and blue3 at ticks 3, 6 and 9, then wraps at 12, so one cycle takes about
        // 1.2 s. After playback ends, a nonzero counter is cleared once and blue3 is shown.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x123:        	
                	if(boolhandler_music_img)
                	{
                		sum_music++;
                		if(sum_music==3)
                			iv_sound.setImageResource(R.drawable.trumpet_blue1);
                		else if(sum_music==6)
                			iv_sound.setImageResource(R.drawable.trumpet_blue2);
                		else if(sum_music==9)
                			iv_sound.setImageResource(R.drawable.trumpet_blue3);
                		else if(sum_music>=12)
                			sum_music=0;
                		
                	}
                	else
                	{
                		// Error and completion paths set sum_music to 1 rather than 0, so that
                		// this branch runs once and leaves the icon on its resting frame.
                		if(sum_music!=0){
                			sum_music=0;
                			iv_sound.setImageResource(R.drawable.trumpet_blue3);
                		}
                	}
                    break;
            }
        }
    };
    /**
     * Keeps the ticker loop in open() alive; onDestroy clears it.
     */
    boolean boolhandler_music=false;
    /**
     * Written from the worker thread and from player callbacks and read on the UI thread; true
     * only while a play is in progress.
     */
    boolean boolhandler_music_img=false;
    int sum_music=0;
    /**End audio*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		addv = (RelativeLayout) inflater.inflate(
				R.layout.activity_word_detailnew, null);
		RelativeLayoutwrapper.addView(addv);

		// initview must come first, because initdata and initOnClick both use the views it looks
		// up.
		initview();
		initdata();
		initOnClick();
	}
	private void initOnClick()
	{
		iv_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 防重复点击
				 */
				if (PublicMethods.isFastDoubleClick()) {
					
				}else{
					// Reports the user's activity to the timer even when the network check below
					// then refuses to play.
					OperationAmendTime();
					if(!NetWorkUtils.hasInternet(Activity_Word_Detail.this)){
						PublicMethods.showToast(Activity_Word_Detail.this, getResources().getString(R.string.Please_check));
						return;
					}
					/**发音 */
					if(fdata!=null)
					{
						// A literal "null" string from the server counts as no audio, like null or
						// empty.
						if((fdata.audio!=null)&&(fdata.audio.length()>0)&&(!fdata.audio.equals("null")))
						{
							// Releasing the player and setting it to null makes playAudioFromCard
							// build a fresh MediaPlayer for this play.
							killMediaPlayer();
							playsound();
						}
					}
	
				}		
			}
		});
		
		tv_continue_topic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 继续做题
				/**
				 * 防重复点击
				 */
				if (PublicMethods.isFastDoubleClick()) {
					
				}else{
					
					if(!NetWorkUtils.hasInternet(Activity_Word_Detail.this)){
						PublicMethods.showToast(Activity_Word_Detail.this, getResources().getString(R.string.Please_check));
						return;
					}
					
					killMediaPlayer();
					Multiple_modules_time.onKeyDown(moduleId);
					// Only the continue path sets this flag; the back button and the hardware back
					// key finish without it.
					AppConstants.Activity_Word_Detail=true;
					finish();
				}
				
			}
		});
		
		imageViewback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PublicMethods.isFastDoubleClick()) {
					
				}else{
					if(!NetWorkUtils.hasInternet(Activity_Word_Detail.this)){
						PublicMethods.showToast(Activity_Word_Detail.this, getResources().getString(R.string.Please_check));
						return;
					}
					
					killMediaPlayer();
					Multiple_modules_time.onKeyDown(moduleId);
					finish();
				}
				
			}
		});
	}
	private void initview()
	{
		tv_word = (TextView) findViewById(R.id.tv_word);
		tv_word_property = (TextView) findViewById(R.id.tv_word_property);
		tv_example_sentence = (TextView) findViewById(R.id.tv_example_sentence);
		tv_translate = (TextView) findViewById(R.id.tv_translate);
		iv_sound=(ImageView) findViewById(R.id.iv_sound);
		image_word_pictures=(ImageView) findViewById(R.id.image_word_pictures);
		tv_continue_topic=(TextView) findViewById(R.id.tv_continue_topic);
		lin_C=(LinearLayout) findViewById(R.id.lin_C);
		View_C=findViewById(R.id.View_C);
	}
	private void initdata()
	{
		textViewheader.setText(getResources().getString(R.string.word_detail));	
		// Null when no "jid" has been stored; it is then passed as-is to the word-detail request.
		sessionid = getSharedPreferences("SESSION", MODE_PRIVATE).getString("jid", null);
		// Both extras are required; without either one the screen closes at once and no request is
		// made.
		if(getIntent().hasExtra("wordid")&&getIntent().hasExtra("moduleId"))
		{
			wordid=getIntent().getStringExtra("wordid");
			moduleId=getIntent().getStringExtra("moduleId");
			
			
			if(getIntent().hasExtra("wrong_word_details"))
			{
				// Only the exact value "no" hides the continue button; any other value, or a
				// missing extra, leaves it shown.
				if(getIntent().getStringExtra("wrong_word_details").equals("no"))
				{
					tv_continue_topic.setVisibility(View.GONE);
				}
			}
			
			 // A "sound" value of "C" hides the speaker, the picture and lin_C and shows View_C;
			 // every other case shows the reverse.
			 if (getIntent().hasExtra("sound")&&getIntent().getStringExtra("sound").equals("C")) {
				 iv_sound.setVisibility(View.GONE);
				 image_word_pictures.setVisibility(View.GONE);
				 lin_C.setVisibility(View.GONE);
		 		View_C.setVisibility(View.VISIBLE);		
			 }
			 else
			 {
				 iv_sound.setVisibility(View.VISIBLE);
				 image_word_pictures.setVisibility(View.VISIBLE);
				 lin_C.setVisibility(View.VISIBLE);
				 View_C.setVisibility(View.GONE);
			 }
			 
			
			new WordDetail().execute();
		}else{
			finish();
		}
	}
	public class  WordDetail extends	AsyncTask<Void, Void, Void>{
		 String URL; 

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			URL = AppConstants.MAIN_URL+HttpRequester.WORD_DETAIL.getFileName();
			fdata=null;
			fdata =	JsonParser.wordDetail(sessionid, URL,wordid);	
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);			
			// A null result from JsonParser.wordDetail leaves every view as the layout defined it,
			// and nothing plays.
			if(fdata!=null)
			{

				if((fdata.audio!=null)&&(fdata.audio.length()>0)&&(!fdata.audio.equals("null")))
				{
					playsound();
				}
				
				if((fdata.imagepath!=null)&&(fdata.imagepath.length()>0))
				{
					// The copy stored on the device is tried first; Picasso loads fdata.imagepath
					// over the network only when no local bitmap comes back.
					Bitmap image_bmp = ResourceUtils.getLocalBitmap(Activity_Word_Detail.this, fdata.imagepath);
					if(image_bmp!=null)
					{
						image_word_pictures.setImageBitmap(image_bmp);
					}
					else
					{
						Picasso.with(Activity_Word_Detail.this).load(fdata.imagepath)
							 .into(image_word_pictures);	
					}					
				}
				
				// Each field is skipped if it is null, empty or "null", so that view keeps its
				// layout text.
				if((fdata.name!=null)&&(fdata.name.length()>0)&&(!fdata.name.equals("null")))
				{
					tv_word.setText(fdata.name);
				}
				
				if((fdata.meaning!=null)&&(fdata.meaning.length()>0)&&(!fdata.meaning.equals("null")))
				{
					tv_word_property.setText(fdata.meaning);
				}
				
				if((fdata.example!=null)&&(fdata.example.length()>0)&&(!fdata.example.equals("null")))
				{
					tv_example_sentence.setText(fdata.example);
				}
				
				if((fdata.exampleExplain!=null)&&(fdata.exampleExplain.length()>0)&&(!fdata.exampleExplain.equals("null")))
				{
					tv_translate.setText(fdata.exampleExplain);
				}
				
			}

		}
	}
	/**
	 * 播放声音.
	 */
	public void playsound()
	{
		try
		{
			playAudioFromCard(fdata.audio);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
	}
	private void playAudioFromCard(final String url_) throws Exception
	{
		 
		// Set on the calling thread before the worker starts, so the icon animation begins on the
		// next tick.
		boolhandler_music_img=true;
		sum_music=0;
		
		final String local_url=ResourceUtils.getLocalSoundFileUrl(Activity_Word_Detail.this, url_);
		try
		{
			 //在一个新线程中播放音乐
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	try
	            	{

			            	// The player is created on first use and reused until killMediaPlayer
			            	// releases it.
			            	if (null==mediaPlayer) {
			    		    	mediaPlayer= new MediaPlayer();
			    		    	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			    		    }
			            	
			    		    if (mediaPlayer != null){   
			    		    	// reset returns the reused player to the idle state, which
			    		    	// setDataSource requires.
			    		    	mediaPlayer.reset();   
			    		    }   
			    		    
			    		   
			    		    if (mediaPlayer != null){   
			    		    	mediaPlayer.setDataSource(local_url);
			    		    }
			    		    try
			    		    {
			    		    
			    		    	if (mediaPlayer != null){   
			    		    		// Preparation finishes off this thread; playback begins in the
			    		    		// OnPreparedListener registered below.
			    		    		mediaPlayer.prepareAsync();    
			    		    	}		
			    		    }
			    		    catch(IllegalStateException ise)
			    		    {
			    		    	// Stops the animation; sum_music set to 1 lets the handler restore
			    		    	// the resting icon.
			    		    	boolhandler_music_img=false;
			    				sum_music=1;
			    		    	ise.printStackTrace();
			    		    }
			    		    if (mediaPlayer != null){ 
			    		    	mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		        		
									@Override
									public void onPrepared(MediaPlayer mp) {
										if (mediaPlayer != null){
											mediaPlayer.start();
										}
									}
								}); 
			    		    	mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										// Natural end of playback stops the icon animation the
										// same way.
										boolhandler_music_img=false;
										sum_music=1;
									}
								});		    		    	
			    		    }
            		
            			}
            			catch(Exception e)
            			{
            				try 
            				{
            					// On any failure, plays again with local_url as the source, which
            					// starts another worker thread. A source that failed as given is
            					// given up, so a play is tried at most twice.
            					if (local_url.equals(url_)) throw e;
            					playAudioFromCard(local_url);
							} 
            				catch (Exception e1)
							{
            					boolhandler_music_img=false;
            					sum_music=1;
								e1.printStackTrace();
							}
            				
            				e.printStackTrace();
            			}
	        		
	                
	            }
	        }).start();
		}
    	catch(IllegalStateException e)
		{
    		boolhandler_music_img=false;
			sum_music=1;
            e.printStackTrace();
		}

	}
	/**
	 * Stops, resets and releases the player, then sets it to null so the next play creates a new
	 * one; any exception is printed and swallowed.
	 */
	private void killMediaPlayer() {
        if (mediaPlayer != null) {          
            try {
            	mediaPlayer.stop();
            	mediaPlayer.reset();
            	mediaPlayer.release();
            	mediaPlayer = null;
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; key repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			killMediaPlayer();
			Multiple_modules_time.onKeyDown(moduleId);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		// Restarts module timing and the icon ticker on each resume; open() starts no second
		// thread while one is running.
		Multiple_modules_time.onResume(moduleId, this);
		open();
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Reports the stop to the module timer with the same moduleId used in onResume.
		Multiple_modules_time.onStop(moduleId, this);
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// The ticker loop sees the cleared flag within one 100 ms sleep and exits.
		boolhandler_music=false;
		killMediaPlayer();
		super.onDestroy();
	}
	/** 修改时间*/
	private void OperationAmendTime() {

		Multiple_modules_time.OperationAmendTime(moduleId, this);
	}
	/**
	 * 发音
	 */
	public void open() {
		// Guard so that repeated resumes start at most one ticker thread while the flag stays
		// true.
		if(!boolhandler_music)
		{
			boolhandler_music=true;
			new Thread() {
	            @Override
	            public void run() {
	                while (boolhandler_music) {
	                    try {
	                        // This 100 ms sleep sets the tick rate that the handler's frame counts
	                        // of 3, 6, 9 and 12 are measured in.
	                        Thread.sleep(100);
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
	                    Message msg = handler_music.obtainMessage();
	                    msg.what = 0x123;
	                    handler_music.sendMessage(msg);
	                }
	            }
	        }.start();
		}
	}
}
