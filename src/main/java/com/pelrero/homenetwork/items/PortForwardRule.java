/*
 * Immutable port-forwarding rule, built directly or by fromJSON, which reads the keys named by the
 * public constants. The WAN side is a port range nested in its own object, while the LAN side is
 * one top-level port. The is*Valid checks look only at empty strings and the INVALID_VALUE marker.
 */
package com.pelrero.homenetwork.items;

import org.json.JSONException;
import org.json.JSONObject;

public class PortForwardRule {

  public static final String ID = "id";  
  public static final String NAME = "name";
  public static final String ENABLED = "enabled";
  public static final String DESTINATION = "destination";
  public static final String PROTOCOL = "protocol";
  public static final String WAN_PORT = "wanPort";
  /**
   * FROM and TO are keys inside the nested WAN_PORT object, not top-level keys.
   */
  public static final String FROM = "from";
  public static final String TO = "to";
  public static final String LAN_PORT = "lanPort";

  private final int id;
  private final String name;
  private final boolean enabled;
  private final String destination;
  private final String protocol;
  private final int wanPortFrom;
  private final int wanPortTo;
  private final int lanPort;
  
  /**
   * Marker of -1 for unset ids and ports, as PortForwardRuleNoRules uses it; it is not final, so
   * isWanPortValid compares against whatever it holds at call time.
   */
  protected static int INVALID_VALUE = -1;
  
  public PortForwardRule(int rowId, String ruleName, boolean enabledRule, String ruleDestination, 
                         String ruleProtocol, int ruleWanPortFrom, int ruleWanPortTo, int ruleLanPort) {  
    id = rowId;                           
    name = ruleName;
    enabled = enabledRule;
    destination = ruleDestination;
    protocol = ruleProtocol;
    wanPortFrom = ruleWanPortFrom;
    wanPortTo = ruleWanPortTo;
    lanPort = ruleLanPort;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }
  
  public boolean getEnabled() {
    return enabled;
  }

  public String getDestination() {
    return destination;
  }

  public String getProtocol() {
    return protocol;
  }
  
  public int getWanPortFrom() {
    return wanPortFrom;
  }

  public int getWanPortTo() {
    return wanPortTo;
  }

  public int getLanPort() {
    return lanPort;
  }
  
  public boolean isNameValid() {
    // An empty name is invalid; a null name throws NullPointerException here.
    return !name.isEmpty();
  }
  
  public boolean isWanPortValid() {
    // Both ends must differ from the marker, so a range of 80 to -1 fails.
    return wanPortFrom != INVALID_VALUE && wanPortTo != INVALID_VALUE;
  }
  
  public boolean isDestinationValid() {
    return !destination.isEmpty();
  }
  
  public boolean isProtocolValid() {
    return !protocol.isEmpty();
  }
  
  /**
   * A missing key or wrong type makes a getter throw JSONException, so no partial rule is built;
   * e.g. "wanPort":{"from":80,"to":90} gives wanPortFrom 80 and wanPortTo 90.
   */
  public static PortForwardRule fromJSON(JSONObject json) throws JSONException {
    int id = json.getInt(ID);
    String name = json.getString(NAME);
    boolean enabled = json.getBoolean(ENABLED);
    String destination = json.getString(DESTINATION);
    String protocol = json.getString(PROTOCOL);
    JSONObject wan = json.getJSONObject(WAN_PORT);
    int wanFrom = wan.getInt(FROM);
    int wanTo = wan.getInt(TO);
    int lanPort = json.getInt(LAN_PORT);
    return new PortForwardRule(id, name, enabled, destination, protocol, wanFrom, wanTo, lanPort);
  }
}
