/*
 * A GLSurfaceView that is also its own renderer and forwards touch, dialog and frame events to a
 * MainOpenGL it creates. Touches become Hold, Release and Scroll calls, and a pinch is measured as
 * the change in distance between two fingers. Each frame, while DrawEnable is set, it computes the
 * elapsed seconds, fades the loading overlay once the game is initialized, then calls Update
 * before Handle. DrawEnable is set in onSurfaceCreated and cleared in surfaceDestroyed. Dialog
 * answers go back through FillRequest.
 */
package landario.sports.concussionboxing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.EditText;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLPanel extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceHolder.Callback, DialogInterface.OnClickListener, BasePanel
{
	/**
	 * The tag uses MainOpenGL's class name, so log lines from this panel appear under that tag.
	 */
	private final static String TAG = MainOpenGL.class.getSimpleName();
    
    private Context context;
    
    double Last;
    double Current;
    private double LoadTime;
    /**
     * Length of the loading fade in seconds; LoadTime counts down from it.
     */
    private double LoadLatency = 0.7;
    
    private GIFView Loading;
    
	// last pointer x, y  
	public float LastX = 0;  
	public float LastY = 0;
	public int LastEvent = 0;

	public int ActivePointerId = 0;
	
	public float PosX = 0.0f;  
	public float PosY = 0.0f;
	
	/**
	 * Pointers down beyond the first; reset to 0 on ACTION_DOWN and ACTION_UP.
	 */
	public int Pinch = 0;
	/**
	 * Last pinch distance as returned by PinchDistance, used to compute each Scroll delta.
	 */
	public float LastPinch = 0;
    
	/**
	 * Becomes false once a pinch has moved, and stays false until the next ACTION_DOWN or
	 * ACTION_UP.
	 */
	public boolean IsDrag = true;
	
    private MainOpenGL thread;
    

	AlertDialog CurrentDialog;
	EditText Answer;
    
	@Override
	public void ShowDialog(String text)
	{
		Answer = new EditText(context);
		// The OK button calls onClick on this panel, which sends the typed text back through
		// FillRequest.
		CurrentDialog = new AlertDialog.Builder(context).setMessage(text).setView(Answer).setPositiveButton(android.R.string.ok, this).create();
		CurrentDialog.show();
	}

    private ConcussionActivity activity;
    float w = 100.0f;
    float h = 100.0f;
    
	public OpenGLPanel(Handler m_Handler, Context context, ConcussionActivity a, int StartDifficulty, int StartSize)
    {
        super(context);
        this.context = context;

        this.activity = a;

        getHolder().addCallback(this);

		// Requests an OpenGL ES 2.0 context; GLSurfaceView requires this before a renderer is set.
		setEGLContextClientVersion(2);
        
        thread = new MainOpenGL(m_Handler, getHolder(), this, a, StartDifficulty, StartSize);
        
    }
    
    boolean First = true;
    boolean InitFirst = true;
    
	/**
	 * Restarts the fade: LoadTime goes back to the full 0.7 s, and InitFirst makes the first
	 * initialized frame skip the countdown.
	 */
	public void SetLoading(GIFView loading)
	{
		LoadTime = LoadLatency;
		Loading = loading;
		
		InitFirst = true;
	}
    
	public void StartUpdate()
	{
		thread.StartUpdate();
	}
	
	@Override
	public void StopSFX()
	{
		if(thread != null)
			thread.StopSFX();
	}
	@Override
	public void StopMusic()
	{
		if(thread != null)
			thread.StopMusic();
	}
	
	@Override
	public void ResumeMusic()
	{
		if(thread != null)
			thread.ResumeMusic();
	}

	@Override
	public void Stop()
	{
		if(thread != null)
			thread.Stop();
	}
	
	/**
	 * onDrawFrame does nothing while this is false.
	 */
	boolean DrawEnable = false;
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	    super.surfaceDestroyed(holder);
	    
	    DrawEnable = false;
	    
        Log.d(TAG, "Surface is being destroyed");
        // Stopping music here marks it for resume and clears MainOpenGL's running flag.
        Stop();
    }
 
	@Override
    public void surfaceCreated(SurfaceHolder holder)
	{
	    super.surfaceCreated(holder);
        Log.d(TAG, "Surface is being created");
    }
	
	@Override 
	public void onClick(DialogInterface dialog, int which)
	{
		thread.FillRequest(Answer.getText().toString());
	}


	/**
	 * Distance between the first two pointers divided by 10, or 0 with fewer than two. Example:
	 * (0,0) and (30,40) are 50 apart, giving 5.
	 */
	private float PinchDistance(MotionEvent ev)
	{
		if(ev.getPointerCount() < 2)
		{
			return 0;
		}
		
		float x0 = ev.getX(0);
		float y0 = ev.getY(0);
		float x1 = ev.getX(1);
		float y1 = ev.getY(1);

		return (float)Math.sqrt((x0-x1)*(x0-x1) + (y0-y1)*(y0-y1)) / 10;
	}
	
	/**
	 * Sends a press and then a release of back. Returns true, meaning handled, unless the activity
	 * reports that it is quitting.
	 */
	@Override
	public boolean OnBack()
	{
		
		thread.HoldBack(true);
		thread.HoldBack(false);
		
		if(thread.IsQuit() == false)
			return true;

		return false;
	}
    
	@Override
	public boolean onTouchEvent(MotionEvent ev)	
	{
		if(thread == null)
		{
			return super.onTouchEvent(ev);
		}

		return coreOnTouchEvent(ev);

	}
	
    /**
     * Any exception is printed and swallowed, and true is always returned so the view keeps
     * receiving the rest of the gesture.
     */
    public boolean coreOnTouchEvent(MotionEvent ev)
	{
		
		try
		{
		
		final int action = ev.getAction();
	    
	    switch(action&MotionEvent.ACTION_MASK) 
	    {
			case MotionEvent.ACTION_DOWN:
			{
				IsDrag = true;
				
				Pinch = 0;
				
				LastX = ev.getX();
				LastY = ev.getY();
				
				thread.Hold(LastX, LastY, IsDrag);
				
				break;
			}
				
			case MotionEvent.ACTION_POINTER_DOWN:
			{

				// LastPinch is captured only when the first extra pointer goes down, so Scroll
				// deltas start from that distance.
				if(ev.getPointerCount() >= 2 && Pinch == 0)
				{
					LastPinch = PinchDistance(ev);
				}
				
				Pinch++;

				// The pointer index comes from the action's high bits. Example: action 0x0105
				// gives (0x0105 & 0xff00) >> 8 = 1, the second pointer.
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		        LastX = ev.getX(pointerIndex);
		        LastY = ev.getY(pointerIndex);
		        
		        int pointerID = ev.getPointerId(pointerIndex);

				thread.Hold(LastX, LastY, pointerID);
				
				break;
			}
				
			case MotionEvent.ACTION_POINTER_UP:
			{
				Pinch--;
				
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				int pointerID = ev.getPointerId(pointerIndex);
				// The release reports LastX and LastY, the last stored position, not the lifted
				// pointer's own coordinates.
				thread.Release(LastX, LastY, pointerID);
				
				break;
	        }
				
			case MotionEvent.ACTION_UP: 
			{
				IsDrag = true;
				Pinch = 0;
	        	thread.Release(LastX, LastY);
	        	
				break; 
	        }
				
			case MotionEvent.ACTION_MOVE: 
			{
				// Waits for a per-frame permit so moves are paced to the frame rate.
				thread.WaitFeed();

				if(Pinch > 0)
				{
					IsDrag = false;
					if(ev.getPointerCount() >= 2)
					{
						// Positive when the fingers spread. Example: a distance of 5 growing to 7
						// scrolls by +2.
						float dl = PinchDistance(ev) - LastPinch;
						
						thread.Scroll(dl);
						LastPinch = PinchDistance(ev);
					}
				}
				
				// getX() and getY() without an index read pointer index 0.
				LastX = ev.getX();
				LastY = ev.getY();
				
				thread.Hold(LastX, LastY, IsDrag);
				
				for(int i = 0; i < ev.getPointerCount(); i++)
				{
					int pointerID = ev.getPointerId(i);
			        float x = ev.getX(i);
			        float y = ev.getY(i);
			        
			        // Pointers with ID 0 are skipped; every other pointer is reported with its ID
			        // through the int overload of Hold.
			        if(pointerID > 0)
			        	thread.Hold(x, y, pointerID);
				}
				
				break;
	        }
	    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	    return true;
	}


	
	@Override
	public void onDrawFrame(GL10 unused)
	{		
		if(DrawEnable == true)
		{
	        Last = Current;
	        Current = System.currentTimeMillis();
	 
	        if(First == true)
	        {
	        	Last = Current;
	        }
	        
	        First = false;

	        // Frame time in seconds, kept at least 1 ms. The first frame has Last equal to Current
	        // and gets 0.001; a 16 ms gap gives 0.016.
	        double Diff = Math.max((Current - Last)/1000.0, 0.001);
	        
	        if(activity.IsGameInit() == true)
	        {
	            // Once the game is initialized, the first frame only clears InitFirst. Later
	            // frames reduce LoadTime by Diff, floored at 0, and set alpha to LoadTime / 0.7.
	            // Example: 0.35 s left gives alpha 0.5.
	            if(LoadTime > 0)
	            {
	            	if(InitFirst == true)
	            	{
	            		InitFirst = false;
	    	        	
	            	}
	            	else
	            	{
	            		LoadTime -= Diff;
	            		
	            		if(LoadTime <= 0)
	            			LoadTime = 0;
	            		
	    	        	Loading.SetAlpha((float) (LoadTime / LoadLatency));
	            	}
	            }
	        }
	        else
	        {
	        	// Before initialization the overlay is held fully opaque.
	        	if(Loading != null)
	        		Loading.SetAlpha(1.0f);
	        }

	        // Update runs before Handle, so touch permits are refilled and the activity updated
	        // before rendering and sound handling.
	        if(thread != null)
	        	thread.Update(Diff);

	        GLES20.glClearColor(ClearColor.r, ClearColor.g, ClearColor.b, ClearColor.a);

	        if(thread != null)
		        thread.Handle(unused, Diff, w, h);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height)
	{
		// The stored size is passed to Handle every frame.
		w = width;
		h = height;
		GLES20.glViewport(0, 0, width, height);
		
        // Enables transparency
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending: the source is weighted by its alpha and the destination by one
        // minus that alpha.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        
        GLES20.glEnable(GLES20.GL_CULL_FACE);
	}

	CustomColor ClearColor = new CustomColor();
	
	/**
	 * Alpha is always forced to 1.
	 */
	public void SetClearColor(float r, float g, float b)
	{
		ClearColor.r = r;
		ClearColor.g = g;
		ClearColor.b = b;
		ClearColor.a = 1.0f;
	}
	
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config)
	{
		// Enabling drawing here means onDrawFrame does work only once a GL surface exists.
		DrawEnable = true;

		GLES20.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		GLES20.glClearColor(0, 0, 0, 1);


		
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glEnable(GL10.GL_COLOR_MATERIAL);
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glEnable(GL10.GL_LIGHTING);

        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT );

        GLES20.glEnable(GLES20.GL_CULL_FACE);
	}
}
