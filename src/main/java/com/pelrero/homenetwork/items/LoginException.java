package com.pelrero.homenetwork.items;

/**
 * Thrown when something goes wrong when verifying login credentials.
 * 
 */
@SuppressWarnings("serial")
public class LoginException extends Exception {

}
