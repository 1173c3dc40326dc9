/*
 * Binds device nodes to list rows. Each row shows the node's name and a connect button that
 * carries the node and the shared click listener. A null item instead shows the default text with
 * the button hidden. Set the default text and listener before rows are drawn.
 */
package landario.sports.concussionboxing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

public class BluetoothListAdapter extends ArrayAdapter<BluetoothDeviceNode> 
{
	String defaultString;
	View.OnClickListener onClick;
	
    public BluetoothListAdapter(Context context, int textViewResourceId) 
    {
        super(context, textViewResourceId);
    }
    
    public void setDefaultString(String string) 
    {
    	defaultString = string;
    }

    public void setClickListener(View.OnClickListener l) 
    {
        onClick = l;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are recycled; only a null convertView is inflated fresh from the row layout.
        View v = convertView;
        if ( v == null )
        {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.bluetooth_list, null);
        }

        BluetoothDeviceNode node = getItem(position);
        TextView t = (TextView)v.findViewById(R.id.textdata);
        // If the layout has no text view, the row is returned unbound.
        if ( t != null )
        {
        	if ( node != null )
        	{
        		t.setText(node.Name);
        	
        		// The node and listener are reassigned on every bind, so a recycled row never
        		// keeps the previous device.
        		BluetoothButton b = (BluetoothButton)v.findViewById(R.id.connect);
        		b.DeviceNode = node;
        		b.setOnClickListener(onClick);
        		// A recycled placeholder row comes with the button hidden.
        		b.setVisibility(View.VISIBLE);
        	} 
        	else
        	{
        		// Null items act as a placeholder row; GONE also removes the button's space from
        		// the layout.
        		t.setText(defaultString);
        		Button b = (Button)v.findViewById(R.id.connect);
        		b.setVisibility(View.GONE);
        	}
        }
        return v;
    }
}
