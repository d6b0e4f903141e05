/*
 * Checked exception that carries a message and a numeric registry result code for callers to
 * inspect.
 */
package com.ralvotec.jni.registry;

public class RegException extends Exception implements RegErrorCodes 
{	
	
	public RegException(String msg, int result)
	{
		super(msg);	
		m_msg = msg;	
		m_result = result;
	}
	
	public int getResult()
	{
		return m_result;
	}
	
	protected String m_msg;
	protected int m_result;
}
