/*
 * Placeholder rule with a resource-string name, blank strings and INVALID_VALUE ports, so only
 * isNameValid can pass.
 */
package com.pelrero.homenetwork.items;

import android.content.Context;

import com.pelrero.homenetwork.R;

public class PortForwardRuleNoRules extends PortForwardRule {

  public PortForwardRuleNoRules(Context context) {
    super(INVALID_VALUE, context.getString(R.string.upnp_no_rules), false, "", "",
    		INVALID_VALUE, INVALID_VALUE, INVALID_VALUE);
  }

}
