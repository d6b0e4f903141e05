/*
 * Base of the typed registry values, holding a name, a type code and a length, which toString
 * renders as comma-separated name, type and length fields.
 */
package com.ralvotec.jni.registry;

/**
 * Base of the typed values; the subclasses' setValue sets m_type and m_length.
 */
public abstract class RegVal
{
	public RegVal(String name)
	{
		m_name = name;
	}
	
	public String toString()
	{
		String retVal = "name=";
		retVal += m_name;
		retVal += ",type=";
		retVal += m_type;
		retVal += ",length=";
		retVal += m_length;
		return retVal;
	}
	
	protected String m_name;
	protected int m_type;
	protected int m_length;
}
