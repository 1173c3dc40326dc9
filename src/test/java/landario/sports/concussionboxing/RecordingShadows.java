package landario.sports.concussionboxing;

import android.media.SoundPool;
import android.opengl.ETC1Util;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Shadows, named in robolectric.properties, that show what the Java side hands the GPU and the
 * SoundPool: a GPU with ETC1 once a test says so, the texture levels uploaded and the streams
 * resumed. GameHost clears them for each test.
 */
public class RecordingShadows
{
	static boolean etc1;
	static final List<String> calls = new ArrayList<String>();

	@Implements(ETC1Util.class)
	public static class Etc1
	{
		@Implementation
		protected static boolean isETC1Supported()
		{
			return etc1;
		}
	}

	@Implements(GLES20.class)
	public static class Gles extends ShadowGLES20
	{
		@Implementation
		protected static void glCompressedTexImage2D(int target, int level, int format, int width, int height, int border, int size, Buffer data)
		{
			calls.add("level " + level + ": " + width + "x" + height);
		}
	}

	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool
	{
		@Implementation
		protected void resume(int streamID)
		{
			calls.add("resume(" + streamID + ")");
		}
	}
}
