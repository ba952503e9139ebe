package com.pelrero.homenetwork.items;

/**
 * Thrown when a connection to the router cannot be established.
 * 
 */
@SuppressWarnings("serial")
public class ConnectRouterException extends Exception {

}
