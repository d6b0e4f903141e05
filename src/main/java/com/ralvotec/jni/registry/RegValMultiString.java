/*
 * Holds a list of strings as one registry value, tagged type 7.
 */
package com.ralvotec.jni.registry;

public class RegValMultiString extends RegVal implements Cloneable
{
	public RegValMultiString(String name, String[] values)
	{
		super(name);
		setValue(values);
	}
	
	public void setValue(String[] values)
	{
		m_value = values;
		m_type = 7; // REG_MULTI_SZ
		// Length counts strings, not characters: {"a","bc"} gives 2, and null gives 0.
		if(m_value != null) 
			m_length = m_value.length;
		else 
			m_length = 0;
	}
	
	public String[] getValue()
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
		// Each element prints with its index, e.g. ,value[0]=a,value[1]=bc; an empty array prints
		// the same as null.
		if(m_value != null && m_value.length > 0)
		{
			for(int i = 0; i < m_value.length; i++)
			{
				val += ",value[";
				val += i;
				val += "]=";
				val += m_value[i];
			}
		}
		else
			val += ",value==null";
		retVal += val;
		return retVal;
	}
	
	private String[] m_value;
}
