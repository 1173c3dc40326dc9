/*
 * Bridges the GL thread, the activity and Android audio. Touch calls from OpenGLPanel are
 * forwarded to the activity, and a Semaphore refilled by Update lets WaitFeed pace touch moves to
 * frames. Each frame, Handle asks the activity to render and loads the sounds it reports as
 * unloaded: looping ones into a MediaPlayer, others into a SoundPool. It then applies queued play
 * requests, applies music volume changes at most every 0.1 s, clears the queue and posts any
 * pending request text to the Handler. SoundList, keyed by sound ID, is shared by all the audio
 * methods.
 */
package landario.sports.concussionboxing;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import tv.ouya.console.api.OuyaController;

public class MainOpenGL
{
	private final static String TAG = MainOpenGL.class.getSimpleName();
    OpenGLPanel Panel;
	
    private SurfaceHolder surfaceHolder;
    
    private boolean running;
    
    Handler handler;
    
    OuyaController Controller;
    
    private Map<Integer, SoundNode> SoundList;
    
    int SoundID = 0;
    
    SoundPool Pool;
    
    /**
     * Update resets the permits each frame and WaitFeed takes one per touch move. Once FeedAmount
     * moves have passed in a frame, further moves wait up to 10 ms.
     */
    java.util.concurrent.Semaphore FeedTouch = new java.util.concurrent.Semaphore(0);
    
    float[] c = new float[4];
	public void RotateChanged(float[] Rotate)
	{
	}
    
    Grid g;
    
	String SetString;
	int FeedAmount = 1;
 
    public ConcussionActivity activity;
    
    public void setRunning(boolean mrunning)
    {
    	running = mrunning;
    }
    
    
    public String GetRequestString()
    {
    	return activity.GetRequestString();
    }
    
    public boolean GetRequest()
    {
    	return activity.GetRequest();
    }
    
    public boolean IsQuit()
    {
    	return activity.IsQuit();
    }
    
    public void FillRequest(String ret)
    {
    	activity.FillRequest(ret);
    }
    
    public void HoldBack(boolean IsDrag)
    {
    	activity.HoldBack(IsDrag);
    }
    
    public void Scroll(double amount)
    {
    	activity.Scroll(amount);
    }
    
    public void Hold(double x, double y, int ID)
    {
    	activity.Hold(x, y, ID);
    }
    
    public void Release(double x, double y, int ID)
    {
    	activity.ReleaseTouch(x, y, ID);
    }
    
    
    /**
     * The overload is picked by the third argument: a boolean goes to Hold2 and is used for the
     * first pointer, while an int pointer ID goes to Hold.
     */
    public void Hold(double x, double y, boolean IsDrag)
    {
    	activity.Hold2(x, y, IsDrag);
    }
    
    public void Release(double x, double y)
    {
    	activity.ReleaseTouch2(x, y);
    }
    
    /**
     * The SoundPool allows up to 10 simultaneous streams on the music stream.
     */
    public MainOpenGL(Handler m_Handler, SurfaceHolder surfaceHolder, OpenGLPanel gamePanel, ConcussionActivity activity, int StartDifficulty, int StartSize) 
    {
    	this.handler = m_Handler;
    	
    	Panel = gamePanel;
    	this.activity = activity;
    	
    	this.surfaceHolder = surfaceHolder;
    
    	SoundList = new HashMap<Integer, SoundNode>();
    	
    	Pool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }
    
	public void StartUpdate()
	{	
	}
	
    /**
     * Only MediaPlayer entries that are playing get marked Resume, so ResumeMusic later restarts
     * exactly those. A stopped MediaPlayer must be prepared again before start, which ResumeMusic
     * does.
     */
    public void StopMusic()
    {
		Iterator<Entry<Integer, SoundNode>> q = SoundList.entrySet().iterator();
		
		while(q.hasNext())
		{
			SoundNode s = q.next().getValue();
			if(s.Music != null)
			{
				if(s.Music.isPlaying() == true)
				{
					s.Resume = true;
					
			        s.Music.stop();
				}
			}
		}
    }
    
    public void ResumeMusic()
    {
		for (SoundNode s : SoundList.values())
		{
			if(s.Music != null)
			{
				if(s.Resume == true)
				{
					try
					{
				        s.Music.prepare();
				        s.Music.start();
			        
				        s.Music.setLooping(true);
					}
					catch (IllegalStateException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					
					// Resume is cleared even when prepare or start threw, so a failed track is not
					// tried again on the next resume.
					s.Resume = false;
				}
			}
		}
	}
    
    /**
     * Entries without a MediaPlayer are SoundPool effects; each one's most recently stored
     * StreamID is stopped.
     */
    public void StopSFX()
    {
		Iterator<Entry<Integer, SoundNode>> q = SoundList.entrySet().iterator();
		
		while(q.hasNext())
		{
			SoundNode s = q.next().getValue();
			if(s.Music == null)
			{
		        Pool.stop(s.StreamID);
			}
		}
    }
	
	/**
	 * Music is stopped and marked for resume before running is cleared; SoundPool effects are not
	 * stopped here.
	 */
	public void Stop()
	{
		StopMusic();
		
		
		setRunning(false);
	}
	
	
	/**
	 * The tryAcquire result is ignored. After 10 ms without a permit the caller goes on anyway, so
	 * this only slows touch moves and never blocks them for longer.
	 */
	public void WaitFeed()
	{
        try
        {
        	FeedTouch.tryAcquire(10, TimeUnit.MILLISECONDS);
		}
        catch (InterruptedException e)
        {
			e.printStackTrace();
		}
	}
	
	public void Update(double t)
	{
		// Draining before release sets the count to exactly FeedAmount each frame rather than
		// piling up unused permits. With FeedAmount 1, one move per frame passes without waiting.
		FeedTouch.drainPermits();
		FeedTouch.release(FeedAmount);
		
			
		activity.RenderUpdate(t);
		
	}
	
	/**
	 * Running total of frame durations in seconds; the volume throttle in Handle compares against
	 * it.
	 */
	private double ElapsedTime = 0;
	
	int CountRest = 0;
	float[] Mat = new float[16*32];
	float[] UV = new float[32*4];
	float[] uv = new float[4];
	/**
	 * The order of steps is: render, load new sounds, apply play requests, apply throttled music
	 * volumes, clear the requests, then forward any pending request. Because requests are handled
	 * after loading, a sound loaded in this frame can already be played.
	 */
	public void Handle(GL10 unused, double FrameDiff, float w, float h)
	{
		ElapsedTime += FrameDiff;
		
		activity.Render(FrameDiff);
		
		for(int i = 0; i < activity.SoundListSize(); i++)
		{

			// A new SoundNode is built for every index the activity reports as not loaded; its
			// throttle fields are reset before it is stored.
			if(activity.SoundLoad(i) == false)
			{
				SoundNode n = new SoundNode();
				activity.GetSound(n, i);
			
				
				n.IsNextAdjust = false;
				n.LastAdjustTime = 0;
				n.NextVolumeAdjust = 0;

				try
				{
					// Looping sounds start right away at volume 0, so a later adjust request makes
					// them audible without restarting them.
					if(n.IsLoop == true)
					{
						n.Music = new MediaPlayer();
	                    AssetFileDescriptor afd = activity.assetManager.openFd(n.Path);
	                    n.Music.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	                    afd.close();
	                    n.Music.prepare();
	                    n.Music.start();
	                    n.Music.setVolume(0, 0);
	                    n.Music.setLooping(true);
		
					}
					else
					{
			            AssetFileDescriptor afd = activity.assetManager.openFd(n.Path);
			            // The second argument is the SoundPool load priority; SoundID is the
			            // handle that play uses later.
			            n.SoundID = Pool.load(afd, 5);     
			            afd.close();
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// The entry is stored under n.ID whether or not loading threw, and a repeated ID
				// replaces the earlier entry.
				SoundList.put(n.ID, n);
			}
		}
		activity.ResourceUpdate();
		
		for(int i = 0; i < activity.PlayListSize(); i++)
		{
			PlayNode n = new PlayNode();
			activity.GetPlay(n, i);

 
			// Requests whose ID has no entry in SoundList are skipped.
			SoundNode s = SoundList.get(n.ID);
			if(s != null)
			{

				
				if(s.Music != null)
				{
					// On music, an adjust request only records the target volume, and the pass
					// below applies it. IsNextAdjust is raised only when the target differs from
					// the one already stored.
					if(n.IsAdjust == true)
					{
						if(s.NextVolumeAdjust != n.v)
						{
							s.IsNextAdjust = true;
						}
						
						s.NextVolumeAdjust = n.v;
						
					}
					else
					{
						// Play rewinds to 0 before starting at volume v. IsPlay and IsStop are
						// both checked, so a request that has both plays and then pauses.
						if(n.IsPlay == true)
						{
							s.Music.seekTo(0);
				            s.Music.start();
				            s.Music.setVolume((float)n.v, (float)n.v);
						}
			            if(n.IsStop == true)
			            {
			            	if (s.Music.isPlaying() == true)
			            		s.Music.pause();
			            }
					}
				}
				else
				{
					if(s.IsLoop == false)
					{
						// Non-loop effects start a new stream each time at full volume, with no
						// loop and rate 1. The following resume and adjust calls act on that
						// stream.
						s.StreamID = Pool.play(s.SoundID, 1.0f, 1.0f, 0, 0, 1.0f);
					}
					
					Pool.resume(s.StreamID);
					
					if(n.IsAdjust == true)
					{
						// Adjusting an effect sets both the volume and the playback rate of its
						// current stream.
						Pool.setVolume(s.StreamID, (float)n.v, (float)n.v);
						
						Pool.setRate(s.StreamID, (float)n.Rate);
					}
				}
			}
		}

		Iterator<Entry<Integer, SoundNode>> it = SoundList.entrySet().iterator();
	    while (it.hasNext())
	    {
			Map.Entry<Integer, SoundNode> pair = it.next();
			SoundNode s = pair.getValue();
			
			if(s.Music != null)
			{	
				if(s.IsNextAdjust == true)
				{
					// A pending volume waits until more than 0.1 s has passed since the last one
					// was applied. Example: last applied at 2.00; at 2.05 nothing happens; at 2.11
					// it applies and records 2.11. Requests in between only overwrite
					// NextVolumeAdjust, so only the latest one is applied.
					if (s.LastAdjustTime < ElapsedTime-0.1)
					{
						s.IsNextAdjust = false;
						s.LastAdjustTime = ElapsedTime;
						s.Music.setVolume((float)s.NextVolumeAdjust, (float)s.NextVolumeAdjust);
					} 
					
				}
			}
	    }

		
		
		// The request list is cleared only after every request has been applied.
		activity.ClearPlay();
		
		// Handle runs on the GL thread, so the request text is passed to the handler as a Message
		// instead of being handled here.
		if(GetRequest() == true)
		{
	        Message msg = new Message();
	        msg.obj = GetRequestString(); 
	        handler.sendMessage(msg);
		}
	}
}
