package com.pelrero.homenetwork.items;

/**
 * Thrown when a router is missing some resource that can be expected on all similar routers.
 * 
 */
@SuppressWarnings("serial")
public class MissingRouterResourceException extends Exception {

}
