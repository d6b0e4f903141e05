/*
 * Wraps a native registry key handle and forwards open, create, delete, enumerate, close and value
 * calls to JNI methods in the jniregistry library. Callers start from a static root key and get
 * child RegKey objects back from openSubKey or createSubKey. Values go in and out as RegVal
 * subclasses. A key and its clones share one atomic closed flag, so once any of them is closed, by
 * closeKey or by finalize, the others skip the native close. Failures surface as RegException or
 * its narrower subclasses.
 */
package com.ralvotec.jni.registry;

import java.util.concurrent.atomic.AtomicBoolean;

public class RegKey implements RegErrorCodes, Cloneable
{
	/**
	 * Built with the two-argument constructor, so no native call runs here. As signed ints their
	 * handles run from Integer.MIN_VALUE (0x80000000) to Integer.MIN_VALUE + 6, and closeKey uses
	 * that range to recognise them.
	 */
	public static final RegKey HKEY_CLASSES_ROOT = new RegKey(0x80000000, "HKEY_CLASSES_ROOT");
	public static final RegKey HKEY_CURRENT_USER = new RegKey(0x80000001, "HKEY_CURRENT_USER");
	public static final RegKey HKEY_LOCAL_MACHINE = new RegKey(0x80000002, "HKEY_LOCAL_MACHINE");
	public static final RegKey HKEY_USERS = new RegKey(0x80000003, "HKEY_USERS");
	public static final RegKey HKEY_PERFORMANCE_DATA = new RegKey(0x80000004, "HKEY_PERFORMANCE_DATA");
	public static final RegKey HKEY_CURRENT_CONFIG = new RegKey(0x80000005, "HKEY_CURRENT_CONFIG");
	public static final RegKey HKEY_DYN_DATA = new RegKey(0x80000006, "HKEY_DYN_DATA");
	
	static
	{
		// Backs every native method below. It runs after the root constants are built, which works
		// because building them calls no native code.
		System.loadLibrary("jniregistry");
	}
	
		/**
		 * Passed unchanged to the native open and create calls; the shorter openSubKey and
		 * createSubKey overloads use ACCESS_ALL.
		 */
		public static final int ACCESS_DEFAULT = 0x00000000;
		public static final int ACCESS_READ = 0x00000001;
		public static final int ACCESS_WRITE = 0x00000002;
		public static final int ACCESS_EXECUTE = 0x00000003;
		public static final int ACCESS_ALL = 0x00000004;
	
	/**
	 * Closes the handle when the object is collected; because clones share the closed flag,
	 * finalizing one closes the handle for all of them.
	 */
	public void finalize() throws Throwable
	{
		closeKey();
		super.finalize();
	}
	
	public int getHKEY(){ return m_hKey; }
	public String getName(){ return m_name; }
	public boolean isCreated(){ return m_created; }
	public boolean isClosed(){ return m_closed.get(); }
	/**
	 * Stays -1 unless the four-argument constructor set it, and clones reset it to -1.
	 */
	public int getResult(){ return m_result; }
	
	public RegKey openSubKey(String subKeyName) throws RegExceptionKeyNotFound, RegException
	{
		return nativeOpenSubKey(subKeyName, ACCESS_ALL);
	}
	
	public RegKey openSubKey(String subKeyName, int access) throws RegExceptionKeyNotFound, RegException
	{
		return nativeOpenSubKey(subKeyName, access);
	}
	
	public RegKey createSubKey(String subKeyName) throws RegException
	{
		return createSubKey(subKeyName, null, ACCESS_ALL);
	}
	
	public RegKey createSubKey(String subKeyName, String keyClass, int access) throws RegException
	{
		return nativeCreateSubKey(subKeyName, keyClass, access);
	}
	
	/**
	 * Defaults to a non-recursive delete, returning the native call's int result.
	 */
	public int deleteSubKey(String subKeyName) throws RegExceptionKeyNotFound, RegException
	{
		return nativeDeleteSubKey(subKeyName, false);
	}
	
	public int deleteSubKey(String subKeyName, boolean recursive) throws RegExceptionKeyNotFound, RegException
	{
		return nativeDeleteSubKey(subKeyName, recursive);
	}
	
	/**
	 * Returns the subkey name at a zero-based index; callers count up from 0 until
	 * RegExceptionNoMoreItems, as main does.
	 */
	public String enumSubKeys(int index) throws RegExceptionNoMoreItems, RegException
	{
		return nativeEnumSubKeys(index);
	}
	
	public int closeKey()
	{
		// A repeated close returns early instead of closing the handle again.
		if(m_closed.get())
			return ERROR_SUCCESS;
		// predefined root keys are never closed
		if((m_hKey >= HKEY_CLASSES_ROOT.getHKEY())
			&& (m_hKey <= HKEY_DYN_DATA.getHKEY()))
			return ERROR_SUCCESS;
		// The flag is set before the native call, so if that call throws, later calls and finalize
		// still skip it. The exception is swallowed and ERROR_SUCCESS is returned.
		m_closed.set(true);
		int retVal = ERROR_SUCCESS;
		try
		{
			retVal = nativeCloseKey();
		} catch (Exception e){}
		return retVal;
	}
	
	public RegVal getValue(String value) throws RegExceptionValueNotFound, RegException
	{
		return nativeGetValue(value);
	}
	
	public int setValue(RegVal val) throws RegException
	{
		return nativeSetValue(val);
	}
	
	public int deleteValue(String value) throws RegExceptionValueNotFound, RegException
	{
		return nativeDeleteValue(value);
	}
	
	public String enumValues(int index) throws RegExceptionNoMoreItems, RegException
	{
		return nativeEnumValues(index);
	}
	
	/**
	 * Shares the same AtomicBoolean rather than a new one, so closing either copy marks both
	 * closed. Result and created are reset, so the clone reports -1 and false.
	 */
	public Object clone()
	{
		RegKey clonedNewKey = null;
		try
		{
			clonedNewKey = (RegKey)super.clone();
			clonedNewKey.m_hKey = m_hKey;
			clonedNewKey.m_name = m_name;
			clonedNewKey.m_closed = m_closed;
			clonedNewKey.m_result = -1;
			clonedNewKey.m_created = false;
		} catch(Exception e){}
		return clonedNewKey;
	}
	
	/**
	 * For example, an unclosed HKEY_USERS prints
	 * name=HKEY_USERS,hKey=-2147483645,created=false,closed=false.
	 */
	public String toString()
	{
		String retVal = "name=";
		retVal += m_name;
		retVal += ",hKey=";
		retVal += m_hKey;
		retVal += ",created=";
		retVal += m_created;
		retVal += ",closed=";
		retVal += m_closed;
		return retVal;
	}
	
	private native RegKey nativeOpenSubKey(String subKeyName, int access) throws RegExceptionKeyNotFound, RegException;
	private native RegKey nativeCreateSubKey(String subKeyName, String keyClass, int access) throws RegExceptionKeyNotFound, RegException;
	private native int nativeDeleteSubKey(String subKeyName, boolean recursive) throws RegExceptionKeyNotFound, RegException;
	private native String nativeEnumSubKeys(int index) throws RegException;
	private native int nativeCloseKey() throws RegException;
	private native RegVal nativeGetValue(String value) throws RegExceptionValueNotFound, RegException;
	private native int nativeSetValue(RegVal val) throws RegException;
	private native int nativeDeleteValue(String value) throws RegExceptionValueNotFound, RegException;
	private native String nativeEnumValues(int index) throws RegException;
	
	private RegKey(int hKey, String name)
	{
		m_hKey = hKey;
		m_name = name;
	}
	
	/**
	 * Records the result code and created flag in addition to the handle and name.
	 */
	private RegKey(int hKey, String name, int result, boolean created)
	{
		m_hKey = hKey;
		m_name = name;
		m_result = result;
		m_created = created;
	}
	
	private int m_hKey;
	private String m_name;
	private int m_result = -1;
	private boolean m_created = false;
	private AtomicBoolean m_closed = new AtomicBoolean(false);		
	
	
	/**
	 * Exercises the API end to end. It creates a key path under HKEY_LOCAL_MACHINE and a test key
	 * with five subkeys, then writes and reads back one value of each RegVal type on subKey0. It
	 * then enumerates values and subkeys and closes what it opened.
	 */
	public static void main (String[] args)
	{
		try
		{
			RegKey parentKey = 
			RegKey.HKEY_LOCAL_MACHINE.createSubKey("System\\CurrentControlSet\\Services\\Rhythmyx", "", RegKey.ACCESS_ALL);
			RegKey key = parentKey.createSubKey("regKeyTestKey", "", RegKey.ACCESS_ALL);
			parentKey.closeKey();
			RegKey subKeys[] = new RegKey[5];
			for(int i = 0; i < subKeys.length; i++)
				subKeys[i] = key.createSubKey("subKey"+i);
			// A null value name addresses the key's unnamed default value.
			RegKey testKey = key.openSubKey("subKey0");
			
			//****************Test Strings*****************//
			testKey.setValue(new RegValString(null,"my default val"));
			RegValString valTest = (RegValString)testKey.getValue(null);
			valTest.getValue();
			System.out.println(valTest.toString());
			testKey.setValue(new RegValString("val1","my val1"));
			valTest = (RegValString)testKey.getValue("val1");
			valTest.getValue();
			System.out.println(valTest.toString());
			
			//****************Test MultiStrings*****************//
			String[] multiStr = {"my multi string1", "my multi string2"};
			testKey.setValue(new RegValMultiString("val2",multiStr));
			RegValMultiString valTest2 = (RegValMultiString)testKey.getValue("val2");
			valTest2.getValue();
			System.out.println(valTest2.toString());
					
			//****************Test DWORD*****************//
			testKey.setValue(new RegValDWORD("val3",123456));
			RegValDWORD valTest3 = (RegValDWORD)testKey.getValue("val3");
			valTest3.getValue();
			System.out.println(valTest3.toString());
			
			//****************Test BINARY*****************//
			byte[] bytes = {'1','2','3','4','5'};
			testKey.setValue(new RegValBinary("val4",bytes));
			RegValBinary valTest4 = (RegValBinary)testKey.getValue("val4");
			valTest4.getValue();
			System.out.println(valTest4.toString());
			
			//****************Test Enum Values*****************//
			try
			{
				String valName;
				int idx = 0;
				while(true)
				{
					// Ends only when enumValues throws RegExceptionNoMoreItems past the last
					// index; any other RegException goes to the outer handlers.
					valName = testKey.enumValues(idx);
					System.out.println(valName);
					++idx;
				}
			}
			catch(RegExceptionNoMoreItems e){e.printStackTrace();}
			
			//****************Test Enum SubKeys*****************//
			try
			{
				String keyName;
				int idx = 0;
				while(true)
				{
					keyName = key.enumSubKeys(idx);
					System.out.println(keyName);
					++idx;
				}
			}
			catch(RegExceptionNoMoreItems e){e.printStackTrace();}
			// None of these keys are clones, so each has its own closed flag and gets its own
			// native close.
			for(int i = 0; i < subKeys.length; i++)
				subKeys[i].closeKey();
			testKey.closeKey();
			key.closeKey();
		}				
		catch(RegExceptionKeyNotFound e)
		{
			// The subclass handlers must come before the RegException handler, or Java rejects
			// them as unreachable.
			e.printStackTrace();
		}
		catch(RegExceptionValueNotFound e)
		{
			e.printStackTrace();
		}
		catch(RegException e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
