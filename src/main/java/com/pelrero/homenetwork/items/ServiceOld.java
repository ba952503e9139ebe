/*
 * Mutable service record whose text state is mapped to a numeric state_id by setStateId, which the
 * full constructor calls; the no-argument constructor leaves every field at its default.
 */
package com.pelrero.homenetwork.items;

/**
 * Represents a service.
 */
@Deprecated
public class ServiceOld {
	public int id;
	public String name;
	public String state;
	public String username;
	public String password;
	public String host;
	
	public int state_id;
	
	public static final int STATE_ERROR = 2;
	public static final int STATE_OK = 1;
	public static final int STATE_DISABLED = 3;
 
	
	public ServiceOld() {}
	
	public ServiceOld(int id, String name, String state, String username, String password, String host) {
		this.id = id;
		this.name = name;
		this.state = state;
		this.username = username;
		this.password = password;
		this.host = host;	
		setStateId(this.state);
	}
	
	/**
	 * Any other string leaves state_id unchanged, 0 on a new object.
	 */
	public void setStateId(String state) {
		// A null state throws NullPointerException; e.g. "notOk" sets STATE_ERROR, which is 2.
		if(state.equals("ok"))
			this.state_id = STATE_OK;
		else if (state.equals("notOk"))
			this.state_id = STATE_ERROR;
		else if (state.equals("disabled"))
			this.state_id = STATE_DISABLED;
	}
}
