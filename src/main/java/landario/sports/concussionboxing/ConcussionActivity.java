/*
 * Hosts the game. The native library loads once per class; the native engine and graphics are
 * created in onCreate, deleted in onStop and recreated in onRestart, with IsLive marking whether
 * they exist. An OpenGL panel serves as both the view and the BasePanel, and it receives
 * lifecycle, back-key and dialog calls. The activity also offers public loaders for assets,
 * app-private files and ETC1 textures, forwards rotation-vector readings through SensorRotate, and
 * turns controller keys and D-pad movement into GamepadKeyDown/Up button indices per player. Stick
 * positions are cached per player in XAxis/YAxis for polling.
 */
package landario.sports.concussionboxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import tv.ouya.console.api.OuyaController;
import tv.ouya.console.api.OuyaFacade;

public class ConcussionActivity extends Activity implements SensorEventListener
{
	private static final String TAG = ConcussionActivity.class.getSimpleName();
	
	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	
	private BasePanel Panel = null;	
	private OpenGLPanel GLPanel = null;	
	public AssetManager assetManager;
	/**
	 * Scratch buffer of 0x80000 (524,288) bytes, reused by every read loop below, so files are
	 * read in chunks of at most that size.
	 */
	private byte[] Buf = new byte[0x080000];
	   
    /**
     * Latest stick X and Y per controller, indexed by player number 0 to 3 and written in
     * onGenericMotionEvent.
     */
    float[] XAxis = new float [4];
    float[] YAxis = new float [4];
    
    /**
     * Last D-pad value per player. Its sign decides which key-up is sent when the direction
     * changes.
     */
    float[] DPadXAxis = new float [4];
    float[] DPadYAxis = new float [4];
    
    /**
     * True while the native engine and graphics exist; it keeps onStop from deleting them twice.
     */
    boolean IsLive = false;
    
    private SensorManager mSensorManager;    
    private Sensor mRotationSensor;
    private boolean Tablet;    
    /**
     * Created along with the activity on the main thread, so posted text is shown as a panel
     * dialog on that thread; msg.obj must be a String.
     */
    private Handler m_Handler = new Handler()
    {
    	public void handleMessage(Message msg) 
    	{
    		if ( Panel !=  null )
    			Panel.ShowDialog((String)msg.obj);
    	}
    };
    
    boolean isOUYA = false;
    
    /**
     * Display size in pixels, captured in onCreate and onRestart.
     */
    int w;
    int h;
    
    BluetoothPopup popUp;
    
	/**
	 * Runs when the class is first initialized, so the library is loaded before any native method
	 * can be called.
	 */
	static
	{
		System.loadLibrary("concussionboxing");
	}
	
	private GLSurfaceView glSurface;
	
	private native void InitializeGraphics3D(int width, int height, boolean tablet, boolean ouya);
	private native void DeleteGraphics3D();
	private native void SetConcussion();
	private native void DeleteConcussion();
	private native void ResumeNative();
	private native void PauseNative();
	private native String invokeNativeFunction();
	
	public native void Render(double time);
	public native void RenderFlip();
	public native void Hold(double x, double y, int selected);
	public native void Hold2(double x, double y, boolean IsDrag);
	public native void Scroll(double x);
	public native void ReleaseTouch(double x, double y, int selected);
	public native void ReleaseTouch2(double x, double y);
	public native void HoldBack(boolean swipe);
	public native int PlayListSize();
	public native void GetPlay(Object Sound, int index);
	public native boolean Update();
	public native boolean RenderUpdate(double time);
	public native void ClearPlay();
	public native void ResourceUpdate();
	public native boolean SoundLoad(int index);
	public native int SoundListSize();
	public native void GetSound(Object Sound, int index);
	public native void EndUpdate();
	public native boolean IsQuit();
	public native boolean GetRequest();
	public native void FillRequest(String path);
	public native void SensorRotate(double x, double y, double z);
	public native String GetRequestString();
	public native boolean IsGameInit();
	
	public native void GamepadKeyDown(int which, int controller);
	public native void GamepadKeyUp(int which, int controller);
    
	/**
	 * Measures an app-private file by reading it fully through Buf and summing the chunk lengths.
	 * If opening fails it returns 0; if a read fails midway it returns the bytes counted so far.
	 */
	public int InternalFileLength(String Path)
	{
		int Count = 0;
		int Read = 0;
		InputStream iis;
		try {
			iis = this.openFileInput(Path);
			while ( (Read = iis.read(Buf)) > 0 )
				Count += Read;
			iis.close();
		} catch (IOException e) {
			e.printStackTrace();
			e.getMessage();
			Log.d(TAG, "Unable to load INTERNAL file: " + Path);
	
		} 
		return Count;
	}
	
	public boolean ToggleBluetooth()
	{
		doDiscovery();
		return true;
	}
	
	/**
	 * Two passes. The first sizes the array through InternalFileLength. The second reopens the
	 * file and copies each chunk at offset Count. For example, a 600,000-byte file could arrive as
	 * 524,288 and 75,712 bytes, copied to offsets 0 and 524,288. On failure the array keeps its
	 * measured size, zero past whatever was copied.
	 */
	public byte[] LoadInternalFile(String Path)
	{
		int Size = InternalFileLength(Path);
		byte[] Data = new byte[Size];
		
		int Count = 0;
		int Read = 0;
		InputStream iis;
		try {
			iis = this.openFileInput(Path);
			while ( (Read = iis.read(Buf)) > 0 )
			{
				int i = 0;
				while ( i < Read )
				{
					Data[i + Count] = Buf[i];
					++i;
				}
				Count += Read;
			}
			iis.close();
		} catch (IOException e) {
			e.getMessage();
		} 

		return Data;
	}
	
	/**
	 * Opens with MODE_PRIVATE, which replaces any existing content rather than appending. Returns
	 * true only when both the write and the close succeed.
	 */
	public boolean SaveInternalFile(String Path, byte[] Data)
	{
		FileOutputStream outputStream;
		boolean Good = false;
		try {
			outputStream = openFileOutput(Path, Context.MODE_PRIVATE);
			try {
				outputStream.write(Data);
			} finally {
				outputStream.close();
			}
			Good = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return Good;
	}
	
	/**
	 * Existence is tested by opening the file; any IOException counts as not found.
	 */
	public boolean IsInternalFileExist(String Path)
	{
		boolean Found = false;
		try {
			this.fileList();
			InputStream iis = this.openFileInput(Path);
			iis.close();
			Found = true;
		} catch (IOException e) {}
		return Found;
	}

	/**
	 * Same counting approach as InternalFileLength, but over the packaged assets.
	 */
	public int FileLength(String Path)
	{
		int Count = 0;
		int Read = 0;
		InputStream iis;
		try {
			iis = assetManager.open(Path);
			while ( (Read = iis.read(Buf)) > 0 )
				Count += Read;
			iis.close();
		} catch (IOException e) {
			e.printStackTrace();
			e.getMessage();
			Log.d(TAG, "Unable to load file: " + Path);
	
		} 
		return Count;
	}
	
	/**
	 * Returns the manifest versionName, or the literal "Error" if the package lookup fails.
	 */
	public String GetVersion()
	{
		String version; 
		try 
		{
			PackageInfo pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			version = "Error";
		}
		return version;
	}
	
	/**
	 * Free space on the data partition is available blocks × block size, for example 1000 × 4096 =
	 * 4,096,000 bytes, formatted as readable text.
	 */
	String GetFreeMemory()
	{
	    File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    return Formatter.formatFileSize(this, availableBlocks * blockSize);
	}
	
	/**
	 * A return of 0 means no texture: ETC1 is unsupported, or the asset could not be opened. Width
	 * and height are written only on success. Needs a current GL context, so it must run on the
	 * renderer's thread. Uploads a single level with linear filtering and repeat wrapping.
	 */
	public int LoadETC1(String File, int[] width, int[] height)
	{
		if ( !ETC1Util.isETC1Supported() )
			return 0;
		
		int ID = 0;
		try
		{
			InputStream is;
			is = assetManager.open(File);
			ETC1Util.ETC1Texture etct = ETC1Util.createTexture(is);
			is.close();
		
			int[] texName = new int[1];
			GLES20.glGenTextures(1, texName, 0);
			ID = texName[0];
			
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texName[0]);
			// The whole compressed payload is uploaded, using the buffer's capacity as its byte
			// size.
			GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, etct.getWidth(), etct.getHeight(), 0, etct.getData().capacity(), etct.getData());
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_REPEAT);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_REPEAT);
			width[0] = etct.getWidth();
			height[0] = etct.getHeight();
			ID = texName[0];
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ID;
	}
	
	// Reads a 4-byte little-endian integer, or -1 at end of stream
	int ReadVarIntReverse(InputStream is) throws IOException
	{
		int result = 0;
		int multi = 1;
		for ( int i = 0; i < 4; ++i )
		{
			int count = is.read();
			if ( count < 0 )
				return -1;
			// Byte i is weighted by 256^i. For example, bytes 0x00 0x01 0x00 0x00 give 1 × 256 =
			// 256.
			result += count * multi;
			multi *= 0x0100;
		}			
		
		return result;
	}

	/**
	 * Uploads an ETC1 mip chain from a custom asset format and returns its texture name, or 0 on
	 * IOException. Width and height come from the first record only. Each record becomes mip level
	 * counter.
	 */
	int LoadCustomETC1(String File, int[] width, int[] height)
	{
		if ( !ETC1Util.isETC1Supported() )
			return 0;
		
		int ID = 0;
		try
		{
			InputStream is;
			is = assetManager.open(File);
			int w = 0;
			int h = 0;
			int size = 0;
			int[] texName = new int[1];
			GLES20.glGenTextures(1, texName, 0);
			ID = texName[0];
			
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ID);
			int counter = 0;
			boolean Running = true;
			// Each mip level: width, height, data size, then the compressed data
			while ( Running )
			{
				w = ReadVarIntReverse(is);
				// A -1 in any header field is treated as end of file and ends the chain without
				// uploading a partial level.
				if ( w == -1 )
					break;
				h = ReadVarIntReverse(is);
				if ( h == -1 )
					break;
				size = ReadVarIntReverse(is);
				if ( size == -1 )
					break;
				
				if ( counter == 0 )
				{
					width[0] = w;
					height[0] = h;
				}
				byte[] data = new byte[size];
				is.read(data);
				ByteBuffer buf = ByteBuffer.wrap(data);	
				GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, counter, ETC1.ETC1_RGB8_OES, w, h, 0, size, buf);
				++counter;
				// Stops after the 1×1 level, e.g. 256×64 ends at level 8 (1×1), nine levels in all.
				if ( w == 1 && h == 1 )
					Running = false;
				// A hard cap of 20 levels stops the loop even when no 1×1 level appears.
				if ( counter >= 20 )
					Running = false;
			}
			is.close();

			// The MIN filter samples between mip levels, so the file is expected to supply the
			// chain down to 1×1.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
 			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_REPEAT);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_REPEAT);
		
		} catch (IOException e) {
			e.printStackTrace();
			ID = 0;
		}
		
		return ID;
	}
	
	/**
	 * Same two-pass method as LoadInternalFile, reading from assets instead.
	 */
	public byte[] LoadFile(String Path)
	{
		int Size = FileLength(Path);
		byte[] Data = new byte[Size];
		
		int Count = 0;
		int Read = 0;
		InputStream iis;
		try {
			iis = assetManager.open(Path);
			while ( (Read = iis.read(Buf)) > 0 )
			{
				int i = 0;
				while ( i < Read )
				{
					Data[i + Count] = Buf[i];
					++i;
				}
				Count += Read;
			}
			iis.close();
		} catch (IOException e) {
			e.getMessage();
		} 

		return Data;
	}
	
	/**
	 * Returns an open asset stream that the caller must close, or null if the asset cannot be
	 * opened.
	 */
	public InputStream OpenFileStream(String Path)
	{
		InputStream is = null;
		try {
			is = assetManager.open(Path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	public boolean IsFileExist(String Path)
	{
		boolean Found = false;
		try {
			InputStream iis = assetManager.open(Path);
			iis.close();
			Found = true;
		} catch (IOException e) {}
		return Found;
	}
	
	/**
	 * Appends text to a file under the external storage root, creating the file first if it is
	 * absent. Errors are only printed, and the return value is always 0.
	 */
	public byte AppendFile(String Path, String Data)
	{
		byte Result = 0;
	
		File root = Environment.getExternalStorageDirectory();
		File f = new File(root, Path);
		if ( !f.exists( ) )
		{
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try 
		{
			FileWriter writer = new FileWriter(f, true);
			try {
			    writer.append(Data);
			} finally {
			    writer.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace(); 
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return Result;
	}
	
	/**
	 * Left is ignored. ID indexes the per-player cache, so values outside 0 to 3 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public float GetXAxis(boolean Left, int ID)
	{
		return XAxis[ID];
	}
	
	public float GetYAxis(boolean Left, int ID)
	{
		return YAxis[ID];
	}
	
	/**
	 * Fixed stick dead zone of 0.25 on the axis range.
	 */
	public float GetDeadZone()
	{
		return 0.25f;
	}
	
	/**
	 * The panel gets first refusal. If OnBack returns true it has consumed the press, and the
	 * default back behaviour is skipped.
	 */
	@Override
	public void onBackPressed()
	{
		boolean Go = true;
		if ( Panel != null )
			Go = !Panel.OnBack();
			
		if ( Go )
			super.onBackPressed();
	}

	/**
	 * The native side pauses first. The rotation listener is dropped, audio is stopped, and the GL
	 * thread is paused last.
	 */
	@Override
	public void onPause() {
	  super.onPause();
	  this.PauseNative();
	  mSensorManager.unregisterListener(this);	  
	  if ( Panel !=  null )
	  {
		  Panel.StopSFX();
		  Panel.StopMusic();
	  }
	  if ( glSurface != null )		
		  glSurface.onPause();
	}

	/**
	 * Mirrors onPause: the sensor is re-registered, the GL surface resumes before the native
	 * resume, and then music restarts.
	 */
	@Override
	public void onResume() {
	  super.onResume();
	  mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
	  if ( glSurface != null )
		  glSurface.onResume();
	  ResumeNative();
	  if ( Panel !=  null )
		  Panel.ResumeMusic();
	}
	
	/**
	 * Reached after onStop has deleted the native engine and graphics. Recreates them with fresh
	 * display metrics in the same order as onCreate, then marks them live.
	 */
	@Override
	public void onRestart()
	{
		super.onRestart();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		SetConcussion();
		InitializeGraphics3D(metrics.widthPixels, metrics.heightPixels, Tablet, isOUYA);
	    w = metrics.widthPixels;
	    h = metrics.heightPixels;
		IsLive = true;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if ( Panel != null )
			Panel.Stop();
		
		
		// The IsLive guard means deletion happens at most once per create or restart cycle.
		if ( IsLive )
		{
			DeleteConcussion();		
			DeleteGraphics3D();
		}
		IsLive = false;
	}
	
	int isServices = -1;
	
	/**
	 * The masked size buckets are ordered, so >= LARGE matches both large and xlarge screens.
	 */
	public static boolean isTablet(Context context) 
	{
	    return (context.getResources().getConfiguration().screenLayout
	            & Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Setup order matters. The window flags must come before content is set, the native engine is
	 * set before graphics init, and the sensor manager has to exist before onResume registers the
	 * listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		isServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		
		OuyaFacade.getInstance().init(this, "YOUR_OUYA_DEVELOPER_ID");
		isOUYA = OuyaFacade.getInstance().isRunningOnOUYAHardware();
		
		OuyaController.init(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		assetManager = getAssets();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);	
		
		Tablet = isTablet(getBaseContext());
		 
		SetConcussion();
	    w = metrics.widthPixels;
	    h = metrics.heightPixels;

		InitializeGraphics3D(metrics.widthPixels, metrics.heightPixels, Tablet, isOUYA);
		IsLive = true;
		
		// The GL panel acts as BasePanel and renderer; its update loop starts before the view is
		// attached.
		GLPanel = new OpenGLPanel(m_Handler, this, this, metrics.widthPixels, metrics.heightPixels);
		Panel = GLPanel;
		GLPanel.StartUpdate();
		
		glSurface = GLPanel;
		glSurface.setRenderer(GLPanel);
		setContentView(GLPanel);
		// A loading animation is stacked over the GL view. If the GIF asset cannot be opened, the
		// game runs without it.
		try {
			GIFView loading = new GIFView(this);
			addContentView(loading, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			GLPanel.SetLoading(loading);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		Log.d(TAG, "View added");

	}

	@Override
	protected void onDestroy() {
	  Log.d(TAG, "Destroying...");
	  super.onDestroy();

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Forwards only the first three rotation-vector components.
	 */
	public void onSensorChanged(SensorEvent event) {
	  if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
		  
	  	SensorRotate(event.values[0], event.values[1], event.values[2]);
	  }		
	}
	
	private void doDiscovery() {}
		
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) 
		{
			
			// Get the device MAC address, which is the last 17 chars in the
			// View
			String info = ((TextView) v).getText().toString();
			// Text shorter than 17 characters makes substring throw.
			String address = info.substring(info.length() - 17);
			
			// Create the result Intent and include the MAC address
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			
			// Set result and finish this Activity
			setResult(Activity.RESULT_OK, intent);
			ConcussionActivity.this.finish();
		}
	};
    
    /**
     * Maps keys to engine button indices: face buttons 0 to 3, D-pad down/left/up/right 4 to 7,
     * menu 8, and anything else -1. The D-pad indices match those sent by HandleDPadX/Y.
     */
    public int keyToIndex(int Key)
    {
    	int Index = -1;
        if ( KeyEvent.KEYCODE_BUTTON_A == Key ) Index = 0;
        if ( KeyEvent.KEYCODE_BUTTON_X == Key ) Index = 1;
        if ( KeyEvent.KEYCODE_BUTTON_Y == Key ) Index = 2;
        if ( KeyEvent.KEYCODE_BUTTON_B == Key ) Index = 3;
        if ( KeyEvent.KEYCODE_DPAD_DOWN == Key ) Index = 4;
        if ( KeyEvent.KEYCODE_DPAD_LEFT == Key ) Index = 5;
        if ( KeyEvent.KEYCODE_DPAD_UP == Key ) Index = 6;
        if ( KeyEvent.KEYCODE_DPAD_RIGHT == Key ) Index = 7;
        if ( KeyEvent.KEYCODE_MENU == Key ) Index = 8;
        
        return Index;
    }
    
    /**
     * Same mapping without the D-pad keys, which here return -1.
     */
    public int keyToIndexRuby(int Key)
    {
    	int Index = -1;
        if ( KeyEvent.KEYCODE_BUTTON_A == Key ) Index = 0;
        if ( KeyEvent.KEYCODE_BUTTON_X == Key ) Index = 1;
        if ( KeyEvent.KEYCODE_BUTTON_Y == Key ) Index = 2;
        if ( KeyEvent.KEYCODE_BUTTON_B == Key ) Index = 3;
        if ( KeyEvent.KEYCODE_MENU == Key ) Index = 8;
        
        return Index;
    }

    /**
     * Turns a hat axis into key edges. It returns early when the sign is unchanged; otherwise it
     * releases the old direction and presses the new one. For example, -1 followed by +1 sends
     * up(5) then down(7), and a later 0 sends only up(7). Player IDs outside 0 to 3 are ignored.
     */
    void HandleDPadX(float Amount, int ID)
    {
    	if ( ID < 0 ||  ID >= 4 )
    		return;
    	
    	if ( Amount == 0 && DPadXAxis[ID] == 0 || (Amount > 0 && DPadXAxis[ID] > 0) || (Amount < 0 && DPadXAxis[ID] < 0) )
    		return;

    	if ( DPadXAxis[ID] > 0 )
    		GamepadKeyUp(7, ID);
    	else if ( DPadXAxis[ID] < 0 )
    		GamepadKeyUp(5, ID);
    	
    	if ( Amount > 0 )
    		GamepadKeyDown(7, ID);
    	else if ( Amount < 0 )
    		GamepadKeyDown(5, ID);
    	
    	DPadXAxis[ID] = Amount;
    }
    
    void HandleDPadY(float Amount, int ID)
    {
    	if ( ID < 0 ||  ID >= 4 )
    		return;
    	
    	if ( Amount == 0 && DPadYAxis[ID] == 0 || (Amount > 0 && DPadYAxis[ID] > 0) || (Amount < 0 && DPadYAxis[ID] < 0) )
    		return;

    	// Positive Y maps to index 4 and negative to 6, matching DPAD_DOWN and DPAD_UP in
    	// keyToIndex.
    	if ( DPadYAxis[ID] > 0 )
    		GamepadKeyUp(4, ID);
    	else if ( DPadYAxis[ID] < 0 )
    		GamepadKeyUp(6, ID);
    	
    	if ( Amount > 0 )
    		GamepadKeyDown(4, ID);
    	else if ( Amount < 0 )
    		GamepadKeyDown(6, ID);
    	
    	DPadYAxis[ID] = Amount;
    }
    
    /**
     * Only events from a device with a player number are consumed; others return false. Unmapped
     * keys still reach the native side as index -1.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int playerNum = getControllerNumber(event);
        if (playerNum >= 0) {
        	GamepadKeyDown(keyToIndex(keyCode), playerNum);
        }
        return playerNum >= 0;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int playerNum = getControllerNumber(event);
        if (playerNum >= 0) {
            GamepadKeyUp(keyToIndex(keyCode), playerNum);
        }
        return playerNum >= 0;
    }
    
    /**
     * Handles joystick-class motion only. Stick X/Y are cached for players 0 to 3, and the event
     * is reported as handled.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean handled = false;
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0) {
            int playerNum = getControllerNumber(event);
            if (playerNum >= 0 && playerNum < 4) {
              	XAxis[playerNum] = event.getAxisValue(MotionEvent.AXIS_X);
            	YAxis[playerNum] = event.getAxisValue(MotionEvent.AXIS_Y);
                handled = true;
            }
        }
        return handled;
    }
    
    /**
     * Looks up the player number for the event's device; any negative result is normalized to -1.
     */
    private int getControllerNumber(InputEvent event) {
        int playerNum = OuyaController.getPlayerNumByDeviceId(event.getDeviceId());
        return playerNum < 0 ? -1 : playerNum;
    }
    
    

}
