/*
 * Declares a reporting contract with two calls: one records a screen view by name, and the other
 * records a function event as an action paired with a label. The nested classes only hold string
 * constants, grouped by role: screen names, categories, actions, labels and one variable name.
 * Neither method takes a category argument, so the CategoryType values do not pass through this
 * interface's signatures. Constants in different groups sometimes share the same string value.
 * Such values are still separate constants.
 */
package com.pelrero.homenetwork.utils;

public interface AppViewAnalytics {

    /**
     * The ScreenName constants supply the strings defined for this single screen argument.
     */
    void sendScreenView(String screen);

    /**
     * ActionType supplies values for the action argument and LabelType for the label argument.
     */
    void sendFunctionEvent(String action, String label);

    /**
     * A class nested in an interface is implicitly public and static. Its static final String
     * fields are compile-time constants, so callers inline them. Changing a value takes effect
     * only where callers are recompiled.
     */
    class ScreenName {
        public static final String MAIN_SCREEN                = "mainScreen";
        public static final String ROUTER_INFO_PAGE           = "routerInfo";
        public static final String ADVANCED_PAGE              = "advanced";

        /**
         * This value equals ActionType.ACTION_BRIDGE_ROUTER. Editing one of them leaves the other
         * unchanged.
         */
        public static final String      BRIDGE_ROUTER         = "bridgeRouter";
        /**
         * The constant name says confirm, but its value is "bridgeRouterActivate". Go by the value
         * when matching recorded data.
         */
        public static final String      BRIDGE_ROUTER_CONFIRM = "bridgeRouterActivate";
        public static final String      BRIDGE_ROUTER_INACTIVATE = "bridgeRouterInactivate";

        /**
         * This value equals ActionType.ACTION_FACTORY_RESET. The two are independent constants.
         */
        public static final String FACTORY_RESET = "factoryReset";
        public static final String FACTORY_RESET_DIALOG = "factoryResetDialog";

        public static final String PORT_FORWARDING = "portForward";
        public static final String PORT_FORWARDING_OVERVIEW = "portForwardOverview";
        public static final String PORT_FORWARDING_CREATE = "portForwardCreate";
        public static final String PORT_FORWARDING_ADD_UNIT = "portForwardAddUnit";
        public static final String PORT_FORWARDING_ADD_PORT = "portForwardAddPort";
        /**
         * This value equals ActionType.ACTION_PORT_FORWARDING_RULE. Renaming either leaves the
         * other as it was.
         */
        public static final String PORT_FORWARDING_RULE = "portForwardRule";


        public static final String GUEST_WIFI = "guestWifi";

        public static final String WIFI = "wifi";

        public static final String WIFI_CHANNEL = "wifiChannel";

        /**
         * The name mentions only a change, but the value records a confirmed name-and-password
         * change.
         */
        public static final String WIFI_CHANGED_CONFIRM = "wifiChangeNamePassConfirmed";

        public static final String STATUS_INTERNET = "statusInternet";

        public static final String STATUS_TELEPHONE = "statusTelephone";

        public static final String STATUS_TV = "statusTV";

        public static final String MISSING_ROUTER_RESOURCE_DIALOG = "error404Dialog";
    }

    /**
     * These category strings are not parameters of either method declared above.
     */
    class CategoryType{
        public static final String CATEGORY_FUNCTION       = "function";
        public static final String CATEGORY_NAVIGATION     = "navigation";
        public static final String CATEGORY_HTTP_ERROR     = "httpError";
        public static final String CATEGORY_EXTERNAL_LINK  = "externalLink";
        public static final String CATEGORY_VERSION        = "version";
        public static final String CATEGORY_WIZARD_CONNECTION  = "connection";
        public static final String CATEGORY_TIMING         = "timing";
        public static final String CATEGORY_AUTHENTICATION = "authentication";
    }

    /**
     * Several actions here share a string with a ScreenName constant, for example "bridgeRouter"
     * and "factoryReset".
     */
    class ActionType{
        public static final String ACTION_BRIDGE_ROUTER                 = "bridgeRouter";
        public static final String ACTION_DRAWER                        = "drawer";
        public static final String ACTION_SERVER_VERSION                = "backendVersion";
        public static final String ACTION_CLICK                         = "click";
        public static final String ACTION_FACTORY_RESET                 = "factoryReset";
        public static final String ACTION_FAILED_LOGIN                  = "failLogin";
        public static final String ACTION_SET_WIFI_CHANNEL              = "setWifiChannel";
        public static final String ACTION_RESTART                       = "restart";

        public static final String ACTION_CHANGE_WIFI_NAME              = "changeWifiName";
        public static final String ACTION_CHANGE_WIFI_PASS              = "changeWifiPass";
        public static final String ACTION_CHANGE_WIFI_NAME_PASS         = "changeWifiNamePass";

        public static final String ACTION_CHANGE_GUEST_WIFI_NAME        = "changeGuestWifiName";
        public static final String ACTION_CHANGE_GUEST_WIFI_PASS        = "changeGuestWifiPass";
        public static final String ACTION_CHANGE_GUEST_WIFI_NAME_PASS   = "changeGuestWifiNamePass";
        public static final String ACTION_SWITCH_GUEST_WIFI             = "switchGuestWifi";
        public static final String ACTION_SWITCH_UPNP                   = "switchUPnp";
        public static final String ACTION_WIZARD                        = "wizard";

        public static final String ACTION_PORT_FORWARDING_RULE          = "portForwardRule";
    }

    /**
     * Labels qualify an action, for example an on or off value for a switch action, or where a
     * navigation started.
     */
    class LabelType{

        /**
         * This pair is meant for switch actions such as ACTION_SWITCH_GUEST_WIFI and
         * ACTION_SWITCH_UPNP.
         */
        public static final String LABEL_SWITCH_ON                  = "on";
        public static final String LABEL_SWITCH_OFF                 = "off";

        public static final String LABEL_DELETING_RULE              = "delete";
        public static final String LABEL_OPENING_PORT_CREATION      = "create";

        public static final String LABEL_FROM_MAIN                  = "fromMain";
        public static final String LABEL_FROM_LOGIN                 = "fromLoginScreen";
        public static final String LABEL_FROM_ADVANCED              = "fromAdvanced";
        public static final String LABEL_FROM_TELEPHONE_STATUS      = "fromTelephoneStatus";
        public static final String LABEL_FROM_INTERNET_STATUS       = "fromInternetStatus";
        public static final String LABEL_FROM_TV_STATUS             = "fromTVStatus";

        public static final String LABEL_SPECIFIC_CHANNEL           = "specificChannel";
        public static final String LABEL_SEARCH_FOR_CHANNEL         = "searchForChannel";

        public static final String LABEL_OK                         = "ok";
        public static final String LABEL_FAILED                     = "failed";

        public static final String LABEL_DRAWER_OPEN                = "open";

        public static final String LABEL_START_TIME                 = "coldStart";

        /**
         * The constant is named confirm, but its value is "activate". It pairs with the
         * "inactivate" label below.
         */
        public static final String LABEL_BRIDGE_ROUTER_CONFIRM      = "activate";
        public static final String LABEL_BRIDGE_ROUTER_INACTIVATE      = "inactivate";

        /**
         * Unlike the other camel-case labels, these wizard labels contain spaces and capitals. Any
         * exact string comparison must use them verbatim.
         */
        public static final String LABEL_WIZARD_UNKNOWN_ROUTER      = "Unknown Router";
        public static final String LABEL_WIZARD_UNKNOWN_CONNECTION  = "Unknown Connection";
        public static final String LABEL_WIZARD_FAILED_THOMSON      = "Telia Thomson";
        public static final String LABEL_WIZARD_FAILED_TECHNICOLOR  = "Telia Technicolor";
        public static final String LABEL_WIZARD_FAILED_TG789VN      = "TG789vn";
        public static final String LABEL_WIZARD_FAILED_TG799VN_V2   = "TG799vn v2";

        public static final String LABEL_FACTORY_RESET_LINK = "factoryResetLink";

    }

    /**
     * This group holds a single constant.
     */
    class VariableType{
        public static final String VARIABLE_APP_START = "appStart";
    }
}
