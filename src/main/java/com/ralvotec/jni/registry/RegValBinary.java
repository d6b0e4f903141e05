/*
 * Holds a binary registry value as a byte array, tagged type 3, with its byte count as length.
 */
package com.ralvotec.jni.registry;

public class RegValBinary extends RegVal implements Cloneable
{
	public RegValBinary(String name, byte[] value)
	{
		super(name);
		setValue(value);
	}
	
	public void setValue(byte[] value)
	{
		// Keeps the caller's array reference, so later edits to that array change this value; null
		// gives length 0.
		m_value = value;
		m_type = 3; // REG_BINARY
		if(m_value != null)
			m_length = value.length;
		else m_length = 0;
	}
	
	public byte[] getValue()
	{
		return m_value;
	}
	
	public Object clone()
	{
		Object clonedNewVal = null;
		try
		{
			clonedNewVal = super.clone();
		} catch(Exception e){}
		return clonedNewVal;
	}
	
	public String toString()
	{
		String retVal = super.toString();
		String val = "";
		// Bytes print as signed decimals, each followed by a comma, so {'1','2'} gives
		// ,value=49,50, and an empty array prints like null.
		if(m_value != null && m_value.length > 0)
		{
			val += ",value=";
			for(int i = 0; i < m_value.length; i++)
			{
				val += m_value[i];
				val += ",";
			}
		}
		else
			val += ",value==null";
		retVal += val;
		return retVal;
	}
	
	private byte[] m_value;
}
