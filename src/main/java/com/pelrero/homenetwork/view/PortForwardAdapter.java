/*
 * Fills a list with port forward rules, one recycled row per rule, showing the rule's name, its
 * on/off state and, for enabled rules, its destination marked online or offline. A destination
 * counts as online when a connector item's name equals it, ignoring case. The connector list held
 * here therefore decides the online marks, and setConnectorItems swaps its contents. A tap on a
 * row hands that row's rule to the OnClickCallback.
 */
package com.pelrero.homenetwork.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrero.homenetwork.R;
import com.pelrero.homenetwork.items.ConnectorItem;
import com.pelrero.homenetwork.items.PortForwardRule;

import java.util.ArrayList;
import java.util.List;

/**
 * The view adapter for the port forward rules.
 */
public class PortForwardAdapter extends ArrayAdapter<PortForwardRule> {

	private static final int LAYOUT_ID = R.layout.item_port_forward;
	private OnClickCallback mCallback;
	/**
	 * Kept as given, not copied: setConnectorItems clears and refills this same list object, so
	 * the caller's list passed to the constructor changes with it.
	 */
	private List<ConnectorItem> mConnectorItems;
	
	public interface OnClickCallback {
		void onClick(PortForwardRule rule);
	}
	
	public PortForwardAdapter(Context          context,
			                  ArrayList<PortForwardRule> list,
			                  ArrayList<ConnectorItem> connectorItems,
			                  OnClickCallback callback) {
		super(context, LAYOUT_ID, list);
		
		mCallback = callback;
		mConnectorItems = connectorItems;
	}
	
	public void setConnectorItems(List<ConnectorItem> connectorItems) {
	    mConnectorItems.clear();
	    mConnectorItems.addAll(connectorItems);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
	    RuleHolder holder = null;
	    
	    // A null convertView means there is no row to reuse. One is inflated, attached to parent
	    // only for layout params, and its holder is stored in the tag so later reuse skips the
	    // findViewById lookups.
	    if (row == null) {
	        final LayoutInflater inflater = LayoutInflater.from(getContext());
	        row = inflater.inflate(LAYOUT_ID, parent, false);
	    	holder = new RuleHolder(row);
	        row.setTag(holder);
	    } else {
	    	holder = (RuleHolder) row.getTag();
	    }
	    
	    final PortForwardRule portForwardRule = getItem(position);
	    // The row is rebound every time because a recycled row may still show an earlier rule.
	    holder.updateView(portForwardRule);
	    
	    return row;
	}

	private class RuleHolder {

		TextView mName;
		TextView mState;
		TextView mDestinationText;
		View mContainer;
		View mDestinationContainer;
		ImageView mOnlineIcon;
		
		public RuleHolder(View parent) {
			mName = (TextView) parent.findViewById(R.id.item_port_forward_name);
			mState = (TextView) parent.findViewById(R.id.item_port_forward_state);
			mContainer = parent.findViewById(R.id.item_port_forward_container);
			mDestinationContainer = parent.findViewById(R.id.item_port_forward_destination_container);
			mOnlineIcon = (ImageView) parent.findViewById(R.id.item_port_forward_online_icon);
			mDestinationText = (TextView) parent.findViewById(R.id.app_game_destination);
		}
		
		public void updateView(final PortForwardRule rule) {

			// A disabled rule hides the whole destination block, so online state is worked out
			// only for enabled rules.
			if(rule.getEnabled()) {
				mDestinationContainer.setVisibility(View.VISIBLE);
				mOnlineIcon.setImageResource(getOnlineIconResource(rule));
				mDestinationText.setText(getOnlineText(rule));
				mDestinationText.setTextColor(getOnlineTextColor(rule));
			} else {
				mDestinationContainer.setVisibility(View.GONE);
			}
			
			mName.setText(rule.getName());
			mState.setText(getStateText(rule));
			
			// The listener is replaced on each bind so the captured rule matches the row's current
			// position. The callback must be non-null, since it is called without a check.
			mContainer.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mCallback.onClick(rule);
				}
			});
		}

		private int getOnlineTextColor(PortForwardRule rule) {
		    int onlineTextColor;
		    if(isOnline(rule.getDestination())) {
		        onlineTextColor = getContext().getResources().getColor(R.color.ts_ok);
		    } else {
		        onlineTextColor = getContext().getResources().getColor(R.color.ts_warning);
		    }
		    
		    return onlineTextColor;
		}

		/**
		 * An offline destination gets the offline string in parentheses after it: "NAS" with no
		 * matching item becomes "NAS (" + offline text + ")". PortForwardDeviceAdapter builds the
		 * same suffix when matching names.
		 */
		private String getOnlineText(PortForwardRule rule) {
		    String destination = rule.getDestination();
		    StringBuilder sb = new StringBuilder();
		    sb.append(destination);
		    if(!isOnline(destination)) {
		        sb.append(" (").append(getContext().getString(R.string.offline_state)).append(")");
		    }
		    
		    return sb.toString();
		}

		private int getOnlineIconResource(PortForwardRule rule) {
		    int onlineIcon;
		    if(isOnline(rule.getDestination())) {
		        onlineIcon = R.drawable.online_oval;
		    } else {
		        onlineIcon = R.drawable.offline_oval;
		    }
		    
		    return onlineIcon;
		}

		@NonNull
	    private String getStateText(final PortForwardRule rule) {
	        return rule.getEnabled() 
	        		? getContext().getString(R.string.on) 
	        		: getContext().getString(R.string.off);
	    }
	}
	
	/**
	 * Linear scan comparing names case-insensitively, so destination "nas" matches an item named
	 * "NAS". An empty list or a null destination gives false. Each enabled row runs this scan
	 * three times, once each for the icon, the text and the colour.
	 */
	private boolean isOnline(String destination) {
	    for (ConnectorItem item : mConnectorItems) {
            if(item.getName().equalsIgnoreCase(destination)) {
                return true;
            }
        }
	    return false;
	}
}
