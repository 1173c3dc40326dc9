package landario.sports.concussionboxing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The connect button of a Bluetooth device row; it carries the device that the row shows.
 */
public class BluetoothButton extends Button
{
	public BluetoothDeviceNode DeviceNode;

	public BluetoothButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
