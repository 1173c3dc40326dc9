/*
 * Pairs a Bluetooth device with the name shown for it.
 */
package landario.sports.concussionboxing;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceNode 
{
	public BluetoothDevice Device;
	public String Name;
}
