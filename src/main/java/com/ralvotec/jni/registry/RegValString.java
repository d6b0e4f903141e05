/*
 * Holds a single string registry value, tagged type 1.
 */
package com.ralvotec.jni.registry;

public class RegValString extends RegVal implements Cloneable 
{
	public RegValString(String name, String value)
	{
		super(name);
		setValue(value);
	}
	
	public void setValue(String value)
	{
		m_value = value;
		m_type = 1; // REG_SZ
		// Length is the character count: "my val1" gives 7, and null gives 0.
		if(m_value != null)
			m_length = value.length();
		else m_length = 0;
	}
	
	public String getValue()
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
		// Only null prints ,value==null; an empty string prints ,value= with nothing after it.
		if(m_value != null)
		{
			val += ",value=";
			val += m_value;
		}
		else
			val += ",value==null";
		retVal += val;
		return retVal;
	}
	
	private String m_value;
}
