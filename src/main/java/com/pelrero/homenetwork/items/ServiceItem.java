package com.pelrero.homenetwork.items;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a service, contains methods for parsing the JSON data from the router.
 */
public class ServiceItem {
	private int mId;
	private String mName;
	private String mUsername;
	private String mPassword;
	private String mHost;
	private State mState;
	
	/**
	 * Represents the actual state of a service from the router, the state can be {@link #OK}, 
	 * {@link #NOT_OK}, {@link #DISABLED}, {@link #DISABLING} or {@link #ENABLING}.
	 */
	public enum State {
		OK, NOT_OK, DISABLED, DISABLING, ENABLING;
		
		/**
		 * Interprets a string that corresponds to a service state.
		 * 
		 * @param state State to interpret.
		 * @return State that matches string.
		 */
		public static State fromString(String state) {
			// Matching is case-sensitive, and any unknown text, e.g. "NotOk" or "", falls back to
			// OK instead of failing.
			return state.equals("ok") ? OK : 
			       state.equals("notOk") ? NOT_OK :
			       state.equals("disabled") ? DISABLED :
			       state.equals("disabling") ? DISABLING :
			       state.equals("enabling") ? ENABLING : OK;       
		}
		
		/**
		 * Returns a string representation of the current State object. Used when 
		 * communicating with the router.
     *
		 * @return String representation of the current State object.
		 */
		@Override
		public String toString() {
			String ret = null;
			
			// Each string here is what fromString accepts, so toString then fromString returns the
			// same constant.
			switch (this) {
      case OK:
        ret = "ok";
        break;
      case NOT_OK:
        ret = "notOk";
        break;
      case DISABLED:
        ret = "disabled";
        break;
      case DISABLING:
        ret = "disabling";
        break;
      case ENABLING:
        ret = "enabling";
        break;
      // No constant reaches this branch; it throws only if a constant is added without a case.
      default:
        throw new IllegalArgumentException();
			}
			return ret;	
		}
	}
	
	/**
	 * Parses a JSONObject to the services.
	 * 
	 * @param json JSON object which contains service attributes.
	 */
	public static ServiceItem parseJSON(JSONObject json) throws JSONException {
	  
	  // Fields are assigned directly; an instance built with the default constructor has a null
	  // name and state.
	  ServiceItem serviceItem = new ServiceItem();
	  serviceItem.mId = json.getInt("id");
	  serviceItem.mName = json.getString("name");
	  // username, password and host are optional and default to ""; id, name and state are
	  // required.
	  serviceItem.mUsername = json.optString("username", "");
	  serviceItem.mPassword = json.optString("password", "");
	  serviceItem.mHost = json.optString("host", "");
	  // An unknown state string yields OK rather than a JSONException.
	  State state = State.fromString(json.getString("state"));
	  serviceItem.mState = state;
	  	  
	  return serviceItem;
	}

  public int getId() {
    return mId;
  }

  /**
   * Returns current state of the service
   * 
   * @return {@link State#OK}, {@link State#NOT_OK}, {@link State#DISABLED}, {@link State#DISABLING} or 
   * {@link State#ENABLING}
   */
  public State getState() {
    return mState;
  }
}
