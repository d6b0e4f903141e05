/*
 * Lets callers catch a missing value apart from other RegException failures.
 */
package com.ralvotec.jni.registry;

public class RegExceptionValueNotFound extends RegException 
{
	public RegExceptionValueNotFound(String msg, int result)
	{ 
		super(msg, result);
	}
}
