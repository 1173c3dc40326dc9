/*
 * Stands in for the OUYA SDK's OuyaFacade, which is not served: only the members that the game
 * calls. It tells the OUYA console from other devices by what android.os.Build names.
 */
package tv.ouya.console.api;

import android.content.Context;
import android.os.Build;

public class OuyaFacade
{
	private static final OuyaFacade instance = new OuyaFacade();

	public static OuyaFacade getInstance()
	{
		return instance;
	}

	public void init(Context context, String developerId)
	{
	}

	public boolean isRunningOnOUYAHardware()
	{
		return "OUYA".equalsIgnoreCase(Build.MANUFACTURER) || "OUYA".equalsIgnoreCase(Build.BRAND);
	}
}
