package com.quaviren.entities;

import java.util.HashMap;

/**
 * An interface that data objects should conform to in order to support
 * conversion to and from JSON.
 *
 */
public interface JSONable {

	/** 
	 * Provides a dictionary of this object's properties suitable for sending
	 * over the web.
	 */
	public HashMap<String,Object> JSONToCreateObjectOnServer();
	
	/** 
	 * Updates this object with data from the web.
	 */
	public void setWithDictionary(HashMap<String, Object> dict);

}
