package com.pelrero.homenetwork.items;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a list of services.
 */
public class Services {
	private List<ServiceItem> mServices;
	
	/**
	 * These are service ids passed to getItemWithId, not list positions.
	 */
	public static final int SERVICE_INTERNET = 0;
	public static final int SERVICE_TV = 1;
	public static final int SERVICE_VOIP = 2;
	public static final int BRIDGE = 3;
	
	/**
	 * Creates a {@link Services} object and stores all services in an ArrayList.
	 */
	public Services() {
		mServices = new ArrayList<ServiceItem>();
	}
	
	/**
	 * Parses a JSONArray to the Service objects and creates all service items from this list.
	 * 
	 * @param res JSONArray which contains all service items
	 */
	public void parseJSON(JSONArray res) throws JSONException {
					
		// Clearing first makes a second call replace the list. A bad item mid-array still throws
		// and leaves only the items before it.
		mServices.clear();
		
		for (int i=0;i < res.length();i++) {
			JSONObject json = res.getJSONObject(i);
			
			ServiceItem item = ServiceItem.parseJSON(json);

			mServices.add(item);
		}
	}
	
	/**
	 * Retrieves a service which has the id 3 from the service list, id 3 is 
	 * corresponding to the bridge function.
	 * 
	 * @return service with the id 3
	 */
	public ServiceItem getBridgeService() {
		return getItemWithId(BRIDGE);
	}
	
	/**
	 * Retrieves a service from the service list which matches a specific id.
	 * 
	 * @param id id of the service
	 * @return service object with the specified id
	 */
	public ServiceItem getItemWithId(int id) {
		// Returns the first service with a matching id, or null when none matches or the list is
		// empty.
		ServiceItem item = null;
		for (ServiceItem serviceItem : mServices) {
			if (serviceItem.getId() == id) {
				item = serviceItem;
				break;
			}
		}
		return item;
	}
}
