/*
 * Marks the end of index-based enumeration, so callers stop looping on it.
 */
package com.ralvotec.jni.registry;

public class RegExceptionNoMoreItems extends RegException 
{
	public RegExceptionNoMoreItems(String msg, int result)
	{ 
		super(msg, result);
	}
}
