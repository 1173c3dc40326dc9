/*
 * Stands in for the OUYA SDK's OuyaController, which is not served: only the members that the
 * game calls, giving player numbers to controllers as they are first seen.
 */
package tv.ouya.console.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OuyaController
{
	private static final int MAX_CONTROLLERS = 4;

	private static final List<Integer> deviceIds = new ArrayList<Integer>();

	/**
	 * Starts a fresh table of controllers.
	 */
	public static void init(Context context)
	{
		deviceIds.clear();
	}

	/**
	 * Player 0 to 3 in the order controllers are first seen; -1 for ids 0 and below (touch
	 * screen, virtual keyboard) and for a controller past the fourth.
	 */
	public static int getPlayerNumByDeviceId(int deviceId)
	{
		if (deviceId <= 0)
			return -1;
		int player = deviceIds.indexOf(deviceId);
		if (player < 0 && deviceIds.size() < MAX_CONTROLLERS)
		{
			deviceIds.add(deviceId);
			player = deviceIds.size() - 1;
		}
		return player;
	}
}
