/*
 * Lets callers catch a missing key apart from other RegException failures.
 */
package com.ralvotec.jni.registry;

public class RegExceptionKeyNotFound extends RegException 
{
	public RegExceptionKeyNotFound(String msg, int result)
	{ 
		super(msg, result);
	}
}
