/*
 * Checks how PortForwardRule reads a router's rule JSON and how the placeholder used when no rules
 * exist reports its validity. A complete rule from rule() is parsed first, then variants of it:
 * ports as text, a reversed WAN range, each required key removed in turn, and a plain number where
 * the WAN range object belongs. Every call to rule() builds a new object, so removing or replacing
 * keys in one case leaves the others untouched.
 */
package com.pelrero.homenetwork.items;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PortForwardRuleTest {

    private static JSONObject rule() throws JSONException {
        return new JSONObject("{'id':4,'name':'Games','enabled':false,'destination':'console','protocol':'udp',"
                + "'wanPort':{'from':3074,'to':3075},'lanPort':3070}");
    }

    @Test
    public void parsesProtocolAndPortsAndRefusesIncompleteRules() throws Exception {
        PortForwardRule rule = PortForwardRule.fromJSON(rule());
        assertEquals(4, rule.getId());
        assertEquals("Games", rule.getName());
        // enabled false is read as false, not replaced by a default.
        assertFalse(rule.getEnabled());
        assertEquals("console", rule.getDestination());
        assertEquals("udp", rule.getProtocol());
        assertEquals(3074, rule.getWanPortFrom());
        assertEquals(3075, rule.getWanPortTo());
        assertEquals(3070, rule.getLanPort());

        // ports as the app sends them, as text
        JSONObject text = rule().put("wanPort", new JSONObject("{'from':'80','to':'81'}")).put("lanPort", "8080");
        rule = PortForwardRule.fromJSON(text);
        assertEquals(80, rule.getWanPortFrom());
        assertEquals(81, rule.getWanPortTo());
        assertEquals(8080, rule.getLanPort());

        // a range given backwards is only checked for the missing-value marker
        rule = PortForwardRule.fromJSON(rule().put("wanPort", new JSONObject("{'from':90,'to':80}")));
        // A range running from 90 down to 80 still counts as valid.
        assertTrue(rule.isWanPortValid());

        // All seven keys are required, and missing any one must throw JSONException. fail's
        // AssertionError is not caught, so a rule that parses fails the test.
        String[] missing = {"id", "name", "enabled", "destination", "protocol", "wanPort", "lanPort"};
        for (String key : missing) {
            JSONObject json = rule();
            json.remove(key);
            try {
                PortForwardRule.fromJSON(json);
                fail("parsed without " + key);
            } catch (JSONException expected) {
                // an incomplete rule is refused
            }
        }
        try {
            PortForwardRule.fromJSON(rule().put("wanPort", 80));
            fail("parsed a plain number as the WAN range");
        } catch (JSONException expected) {
            // the WAN range is an object
        }
    }

    @Test
    public void noRulesPlaceholderHasOnlyItsName() {
        // Only the name counts as valid. The WAN ports, destination and protocol report invalid,
        // and enabled is false.
        PortForwardRule none = new PortForwardRuleNoRules(RuntimeEnvironment.getApplication());
        assertEquals("No ports are open", none.getName());
        assertTrue(none.isNameValid());
        assertFalse(none.isWanPortValid());
        assertFalse(none.isDestinationValid());
        assertFalse(none.isProtocolValid());
        assertFalse(none.getEnabled());
    }
}
