/*
 * Holds a 32-bit integer registry value, tagged type 4.
 */
package com.ralvotec.jni.registry;

public class RegValDWORD extends RegVal implements Cloneable
{
	public RegValDWORD(String name, int value)
	{
		super(name);
		setValue(value);
	}
	
	public void setValue(int value)
	{
		m_value = value;
		m_type = 4; // REG_DWORD
		// Length stays 1 for any value, unlike the other types, where it counts characters,
		// strings or bytes.
		m_length = 1;
	}
	
	public int getValue()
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
		retVal += ",value=";
		retVal += m_value;
		return retVal;
	}
	
	private int m_value;
}
