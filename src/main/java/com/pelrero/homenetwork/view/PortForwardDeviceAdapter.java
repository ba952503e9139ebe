/*
 * Lists connector items for picking a port forward rule's destination, one recycled row per item.
 * Each row shows the item's name, a signal or cable icon, and a tick on the item that matches the
 * current destination. The rule's enabled flag and its destination, set in the constructor or
 * through the setters, are read each time a row is bound. A tap records the row position as the
 * selected index before the callback gets the item.
 */
package com.pelrero.homenetwork.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.ConnectorItem;

import java.util.ArrayList;

/**
 * The view adapter used when choosing a device for a port forward rule.
 */
public class PortForwardDeviceAdapter extends ArrayAdapter<ConnectorItem> {

	private static final int LAYOUT_ID = R.layout.item_port_forward_modify_device;
	
	private String mDestination;
	private boolean mRuleIsEnabled;
	private OnClickCallback mCallback;
	/**
	 * Starts at 0, so getSelectedIndex returns 0 until a row is tapped, whichever item shows the
	 * tick.
	 */
	private int mSelectedIndex = 0;
	
	public interface OnClickCallback {
		void onClick(ConnectorItem item);
	}
	
	public PortForwardDeviceAdapter(Context context,
			                        ArrayList<ConnectorItem> list, 
			                        boolean ruleIsEnabled, 
			                        String destination, 
			                        OnClickCallback callback) {
		
		super(context, LAYOUT_ID, list);
		
		mRuleIsEnabled = ruleIsEnabled;
		mDestination = destination;
		mCallback = callback;
	}
	
	/**
	 * If the rule is enabled
	 * @param isEnabled
	 */
	public void setRuleIsEnabled(boolean isEnabled) {
		// Read only when rows are bound, so rows already on screen keep their tick and icon until
		// the list redraws them.
		mRuleIsEnabled = isEnabled;
	}
	
	/**
	 * Set the current rule destination.
	 * @param destination
	 */
	public void setDestination(String destination) {
		mDestination = destination;
	}
	
	/**
	 * Get the user selected index
	 * 
	 * @return the user selected index
	 */
	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
	    ConnectorItemHolder holder = null;
	    
	    if (row == null) {
	        final LayoutInflater inflater = LayoutInflater.from(getContext());
	        row = inflater.inflate(LAYOUT_ID, parent, false);
	    	holder = new ConnectorItemHolder(row);
	        row.setTag(holder);
	    } else {
	    	holder = (ConnectorItemHolder) row.getTag();
	    }
	    
	    final ConnectorItem connectorItem = getItem(position);
	    holder.updateView(connectorItem, position);
	    
	    return row;
	}

	/**
	 * Holder for the ConnectorItem data.
	 */
	class ConnectorItemHolder {

		RelativeLayout mContainer;
		ImageView mItemIcon;
		TextView mName;
		ImageView mSelected;
		
		public ConnectorItemHolder(View parent) {
			mContainer = (RelativeLayout) parent.findViewById(R.id.item_port_forward_modify_container);
			mItemIcon = (ImageView) parent.findViewById(R.id.item_port_forward_modify_icon);
			mName = (TextView) parent.findViewById(R.id.item_port_forward_modify_name);
			mSelected = (ImageView) parent.findViewById(R.id.item_port_forward_modify_selected);
		}
		
		public void updateView(final ConnectorItem item, final int position) {
			
			mName.setText(item.getName());
			mItemIcon.setImageResource(getItemIconDrawable(item));
			mSelected.setVisibility(showSelectedIcon(item) ? View.VISIBLE : View.GONE);
			
			mContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Set before the callback so that code in onClick can already read the tapped
					// position through getSelectedIndex.
					mSelectedIndex = position;
					mCallback.onClick(item);
				}
			});
		}

		private boolean showSelectedIcon(ConnectorItem item) {
			// Nothing is ticked while the rule is disabled. Otherwise an item is ticked when its
			// name matches the destination ignoring case, or matches the destination plus the
			// offline suffix that PortForwardAdapter appends; destination "tv" ticks an item named
			// "TV".
			if(mRuleIsEnabled) {
			    
			    String name = item.getName();
				if(name.equalsIgnoreCase(mDestination)) {
				    return true;
				} else {
				    String possibleDestinationName = mDestination + " (" + getContext().getString(R.string.offline_state) + ")";
				    if(name.equalsIgnoreCase(possibleDestinationName)) {
				        return true;
				    }
				}
			}
			
			return false;
		}

		private int getItemIconDrawable(ConnectorItem item) {
			// The rule's enabled flag is passed as "connected", so wired items show the cable icon
			// only while the rule is enabled. Wi-Fi items use the signal bands: 0 gives strength
			// 1, 20 gives 2, 50 gives 3, and 67 or more gives 4.
			return ConnectorItemView.getSignalDrawable(item.getSignalStrength(), item.getConnection(), mRuleIsEnabled);
		}
	}
	
	
}
