/*
 * Loading overlay that plays an animated GIF asset and redraws every frame. Each constructor
 * decodes the same asset into a Movie. onDraw chooses the frame from elapsed uptime, fills the
 * canvas white at the current alpha, then scales the movie to the canvas width and centers it
 * vertically. Alpha starts at 0, so nothing shows until SetAlpha raises it.
 */
package landario.sports.concussionboxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GIFView extends View {
	private Movie movie;
	/**
	 * Uptime of the first drawn frame; 0 means not started.
	 */
	private long moviestart;
	private float Alpha;
	public GIFView(Context context) throws IOException {
		super(context);
		InputStream inputStream = getResources().getAssets().open("Resource/FlagMedium.gif");
		movie = Movie.decodeStream(inputStream);
		inputStream.close();
	}
	public GIFView(Context context, AttributeSet attrs) throws IOException {
		super(context, attrs);		
		InputStream inputStream = getResources().getAssets().open("Resource/FlagMedium.gif");
		movie = Movie.decodeStream(inputStream);
		inputStream.close();
	}
	public GIFView(Context context, AttributeSet attrs, int defStyle) throws IOException {
		super(context, attrs, defStyle);
		InputStream inputStream = getResources().getAssets().open("Resource/FlagMedium.gif");
						
		movie = Movie.decodeStream(inputStream);
		inputStream.close();
	}
	
	public void SetAlpha(float Value)
	{
		Alpha = Value;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		Paint p = new Paint();
		p.setAntiAlias(true);

		if(moviestart == 0) 
			moviestart = now;

		// For example, 2,500 ms elapsed with a 1,000 ms movie shows the frame at 500 ms. The
		// modulo throws if the duration is 0.
		int relTime = (int)((now - moviestart) % movie.duration());
		movie.setTime(relTime);

		int cWidth = canvas.getWidth();
		int cHeight = canvas.getHeight();
		int mWidth = movie.width();
		int mHeight = movie.height();

		// Fits to width: a 480-wide movie on a 1920-wide canvas scales by 4.
		float scale = (float)cWidth / (float)mWidth;
		
		canvas.drawARGB((int)(255.0f * Alpha), 255, 255, 255);
		canvas.scale(scale, scale);
		Paint p2 = new Paint();
		p2.setAlpha((int)(255.0f * Alpha));
		// Y is in scaled units, so the centering offset is divided by scale. On a 1080-high
		// canvas, a 200-high movie at scale 4 gives (1080 − 800) × 0.5 = 140 px, passed as 35.
		movie.draw(canvas, 0, (cHeight - mHeight  * scale) * 0.5f / scale, p2);
	
		// Asks for the next frame at once, so the animation runs continuously while the view is
		// shown.
		this.invalidate();

	}
}
