/*
 * Calls straight into ConcussionActivity the way the native game would and checks the results. It
 * covers asset and internal-storage files, appending to external storage, device facts, ETC1
 * texture loading, GL programs and mesh layout. It also covers the package's Semaphore, the
 * key-to-button tables, the D-pad sign-change rule and the frame time step. Each test builds its
 * own GameHost, so the activity is set up and its startup calls are logged before the test body
 * runs.
 */
package landario.sports.concussionboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Jobs 10 to 15 and 18: the calls the native game makes on the running activity, its GL programs
 * and meshes, and the rules under the input jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest
{
	private final GameHost host = new GameHost();
	private final ConcussionActivity activity = host.activity;

	@Test
	public void gameDataComesFromAssets() throws Exception
	{
		String path = "Resource/FlagMedium.gif";
		byte[] data = activity.LoadFile(path);
		assertTrue(data.length > 0);
		assertEquals(data.length, activity.FileLength(path));
		assertTrue(activity.IsFileExist(path));
		try (InputStream stream = activity.OpenFileStream(path))
		{
			assertArrayEquals(data, stream.readAllBytes());
		}

		// An absent asset gives an empty array, a length of 0, false and a null stream, and no
		// exception is thrown.
		assertEquals(0, activity.LoadFile("Missing.bin").length);
		assertEquals(0, activity.FileLength("Missing.bin"));
		assertFalse(activity.IsFileExist("Missing.bin"));
		assertNull(activity.OpenFileStream("Missing.bin"));
	}

	@Test
	public void savesLiveInInternalStorage()
	{
		assertTrue(activity.SaveInternalFile("save.dat", new byte[] { 1, 2, 3 }));
		assertTrue(activity.IsInternalFileExist("save.dat"));
		assertEquals(3, activity.InternalFileLength("save.dat"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, activity.LoadInternalFile("save.dat"));
		// Saving again replaces the file, so the one-byte write leaves only 9.
		assertTrue(activity.SaveInternalFile("save.dat", new byte[] { 9 }));
		assertArrayEquals(new byte[] { 9 }, activity.LoadInternalFile("save.dat"));

		// An absent internal file reports false, a length of 0 and an empty array.
		assertFalse(activity.IsInternalFileExist("none.dat"));
		assertEquals(0, activity.InternalFileLength("none.dat"));
		assertEquals(0, activity.LoadInternalFile("none.dat").length);
	}

	@Test
	public void appendFileCreatesTheFileThenAppends() throws Exception
	{
		File root = Environment.getExternalStorageDirectory();
		root.mkdirs();
		File log = new File(root, "log.txt");
		// The test starts with no log file, so the first append has to create it.
		assertFalse(log.exists());
		activity.AppendFile("log.txt", "first;");
		activity.AppendFile("log.txt", "second");
		// The second append goes straight after the first, with nothing added between them.
		assertEquals("first;second", new String(Files.readAllBytes(log.toPath()), "UTF-8"));
	}

	@Test
	public void deviceFactsComeFromTheManifestStorageAndScreen()
	{
		assertEquals("1.0", activity.GetVersion());
		// The expected free space is 1000 available blocks times 4096 bytes a block, formatted by
		// the platform's size formatter.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 1000, 1000);
		assertEquals(Formatter.formatFileSize(activity, 1000L * 4096), activity.GetFreeMemory());
		assertFalse(ConcussionActivity.isTablet(activity));
		// The large screen qualifier is what makes isTablet return true.
		RuntimeEnvironment.setQualifiers("+large");
		assertTrue(ConcussionActivity.isTablet(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void texturesNeedETC1AndChainsReadLittleEndianInts() throws Exception
	{
		int[] width = { 7 };
		int[] height = { 7 };
		// Without ETC1 support both loaders return 0 and leave the width and height slots at 7.
		assertEquals(0, activity.LoadETC1("Resource/FlagMedium.gif", width, height));
		assertEquals(0, activity.LoadCustomETC1("Resource/FlagMedium.gif", width, height));
		assertArrayEquals(new int[] { 7, 7 }, new int[] { width[0], height[0] });

		// ReadVarIntReverse reads four bytes as a little-endian int: 00 02 00 00 gives 512 and 04
		// 00 00 01 gives 0x01000004. With only two bytes left, it returns -1.
		InputStream chain = new ByteArrayInputStream(new byte[] { 0, 2, 0, 0, 4, 0, 0, 1, 8, 0 });
		assertEquals(512, activity.ReadVarIntReverse(chain));
		assertEquals(0x01000004, activity.ReadVarIntReverse(chain));
		assertEquals(-1, activity.ReadVarIntReverse(chain));

		// With ETC1 on, the chain file uploads levels that halve from 4x2 down to 1x1, and the
		// width and height slots receive level 0's size.
		RecordingShadows.etc1 = true;
		assertTrue(activity.LoadCustomETC1("Texture/Chain.etc", width, height) > 0);
		assertArrayEquals(new int[] { 4, 2 }, new int[] { width[0], height[0] });
		assertEquals(Arrays.asList("level 0: 4x2", "level 1: 2x1", "level 2: 1x1"), RecordingShadows.calls);
	}

	@Test
	public void programsLinkAndMeshesLayOutTheirVertices()
	{
		assertTrue(new RigidShader(1, false, false).mProgramId > 0);
		assertTrue(new SkinnedShader(true).mProgramId > 0);
		// Two meshes of 16 and 32 floats with three indices each, using normals and texture
		// coordinates at 8 floats per vertex.
		GLMeshResource mesh = new GLMeshResource(new float[][] { new float[16], new float[32] }, new int[] { 16, 32 }, new short[][] { { 0, 1, 0 }, { 0, 1, 0 } },
				new int[] { 3, 3 }, GLES20.GL_TRIANGLES, true, false, true, false, 8);
		assertEquals(2, mesh.v.length);
		Attribute[] layout = ReflectionHelpers.getField(mesh.v[1], "Attributes");
		int[][] found = new int[layout.length][];
		for (int i = 0; i < layout.length; i++)
			found[i] = new int[] { layout[i].POS, layout[i].size, layout[i].offset, layout[i].stride };
		// Offsets follow the float counts: 3 position floats at 0, the normal at 12 and texture
		// coordinates at 24. The stride is 8 floats times 4 bytes, which is 32.
		assertArrayEquals(new int[][] { { Shader.VERTEX_POS, 3, 0, 32 }, { Shader.NORMAL_POS, 3, 12, 32 }, { Shader.TEX_POS, 2, 24, 32 } }, found);
		// Drawing and deleting must both run against the GL shadow without failing.
		mesh.draw();
		mesh.deleteBuffers();
	}

	@Test
	public void semaphoreCountsPermitsAndTimesOut() throws Exception
	{
		Semaphore semaphore = new Semaphore(0);
		semaphore.release();
		// One release gives one permit, which is taken at once. With none left, a 50 ms wait
		// returns false after at least 45 ms, leaving room for timer slack.
		assertTrue(semaphore.acquire(10));
		long start = System.nanoTime();
		assertFalse(semaphore.acquire(50));
		assertTrue(System.nanoTime() - start >= 45_000_000L);
		// A negative starting count is refused.
		assertThrows(IllegalArgumentException.class, () -> new Semaphore(-1));

		boolean[] taken = new boolean[2];
		Thread[] waiters = new Thread[2];
		for (int i = 0; i < 2; i++)
		{
			int k = i;
			waiters[i] = new Thread(() -> {
				try
				{
					taken[k] = semaphore.acquire(5000);
				}
				catch (InterruptedException e)
				{
				}
			});
			waiters[i].start();
		}
		// The releases wait until both threads are blocked in a timed acquire.
		while (waiters[0].getState() != Thread.State.TIMED_WAITING || waiters[1].getState() != Thread.State.TIMED_WAITING)
			Thread.sleep(1);
		start = System.nanoTime();
		// Both permits are released while the test holds the semaphore's monitor. Each waiter must
		// still get one, within 2 seconds and well inside its 5 second timeout.
		synchronized (semaphore)
		{
			semaphore.release();
			semaphore.release();
		}
		for (Thread waiter : waiters)
			waiter.join();
		assertTrue(taken[0] && taken[1]);
		assertTrue(System.nanoTime() - start < 2_000_000_000L);
	}

	@Test
	public void keysMapToButtonIndices()
	{
		// The key codes in order are BUTTON_A, BUTTON_X, BUTTON_Y, BUTTON_B, DPAD_DOWN, DPAD_LEFT,
		// DPAD_UP, DPAD_RIGHT, MENU and DPAD_CENTER.
		int[] keys = { 96, 99, 100, 97, 20, 21, 19, 22, 82, 23 };
		int[] indices = new int[keys.length];
		int[] ruby = new int[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			indices[i] = activity.keyToIndex(keys[i]);
			ruby[i] = activity.keyToIndexRuby(keys[i]);
		}
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, -1 }, indices);
		// The Ruby table keeps the face buttons and MENU but gives -1 for every D-pad key.
		assertArrayEquals(new int[] { 0, 1, 2, 3, -1, -1, -1, -1, 8, -1 }, ruby);
	}

	@Test
	public void dPadPressesOnlyWhenTheSignChanges()
	{
		// A value of 1 presses right (7), and 0.5 keeps the sign, so nothing is sent. Then -1
		// releases 7 and presses left (5), and 0 releases 5.
		activity.HandleDPadX(1, 0);
		activity.HandleDPadX(0.5f, 0);
		activity.HandleDPadX(-1, 0);
		activity.HandleDPadX(0, 0);
		// For player 3, a Y of 1 presses down (4), and -1 swaps it for up (6).
		activity.HandleDPadY(1, 3);
		activity.HandleDPadY(-1, 3);
		// Players 4 and -1 are out of range and send nothing.
		activity.HandleDPadX(1, 4);
		activity.HandleDPadY(1, -1);
		assertEquals(Arrays.asList("GamepadKeyDown(7, 0)", "GamepadKeyUp(7, 0)", "GamepadKeyDown(5, 0)", "GamepadKeyUp(5, 0)", "GamepadKeyDown(4, 3)",
				"GamepadKeyUp(4, 3)", "GamepadKeyDown(6, 3)"), GameHost.calls().subList(3, GameHost.calls().size()));
	}

	@Test
	public void frameTimeStepIsAtLeastOneMillisecond()
	{
		host.surface();
		// A zero-wait frame still counts as 1 ms, the same floor that GameHost.step applies.
		host.frame(0);
		MainOpenGL thread = ReflectionHelpers.getField(host.panel, "thread");
		assertEquals(0.001, (double) ReflectionHelpers.getField(thread, "ElapsedTime"), 1e-12);
		host.frame(20);
		assertTrue(host.step() >= 0.02);
		// Elapsed time adds up each frame's step.
		assertEquals(0.001 + host.step(), (double) ReflectionHelpers.getField(thread, "ElapsedTime"), 1e-12);
	}
}
