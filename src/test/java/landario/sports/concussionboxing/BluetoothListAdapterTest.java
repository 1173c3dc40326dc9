/*
 * Checks how BluetoothListAdapter turns its items into rows of the bluetooth_list layout. A device
 * item puts its name in the textdata view and gives the connect button both the node and the
 * shared click listener. A null item becomes a row that shows the default string, with the connect
 * button gone. The last step passes the placeholder row back in as convertView, to show that a
 * recycled row gets its button back.
 */
package landario.sports.concussionboxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BluetoothListAdapterTest
{
	@Test
	public void rowsShowTheDeviceOrThePlaceholder()
	{
		BluetoothListAdapter adapter = new BluetoothListAdapter(RuntimeEnvironment.getApplication(), R.layout.bluetooth_list);
		View.OnClickListener onClick = v -> {};
		adapter.setClickListener(onClick);
		adapter.setDefaultString("No devices");
		BluetoothDeviceNode node = new BluetoothDeviceNode();
		node.Name = "Pad 1";
		adapter.add(node);
		// A null item marks the placeholder row at position 1.
		adapter.add(null);
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

		// Passing null as convertView makes the adapter inflate a fresh row.
		View row = adapter.getView(0, null, parent);
		assertEquals("Pad 1", ((TextView) row.findViewById(R.id.textdata)).getText().toString());
		BluetoothButton button = (BluetoothButton) row.findViewById(R.id.connect);
		// assertSame demands this very node object on the button, not an equal one.
		assertSame(node, button.DeviceNode);
		assertSame(onClick, shadowOf(button).getOnClickListener());
		assertEquals("Connect", button.getText().toString());

		View placeholder = adapter.getView(1, null, parent);
		assertEquals("No devices", ((TextView) placeholder.findViewById(R.id.textdata)).getText().toString());
		assertEquals(View.GONE, placeholder.findViewById(R.id.connect).getVisibility());

		// Reusing the placeholder for the device row must undo its GONE, or the device would show
		// with no connect button.
		View recycled = adapter.getView(0, placeholder, parent);
		assertEquals("Pad 1", ((TextView) recycled.findViewById(R.id.textdata)).getText().toString());
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.connect).getVisibility());
	}
}
