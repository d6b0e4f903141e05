/*
 * Tests RegKey against a scratch key under HKEY_CURRENT_USER that setUp creates before each test
 * and tearDown removes afterwards, so no test sees another's values or subkeys. The tests cover
 * creating and opening subkeys, writing and reading each value type, enumeration, deletion,
 * closing, read-only access, cloning and the output of RegKey.main. Implementing RegErrorCodes
 * lets the assertions use the error constants unqualified. Failures are checked twice: by the
 * exception type assertThrows returns and by the result code that exception carries.
 */
package com.ralvotec.jni.registry;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RegKeyTest implements RegErrorCodes
{
	/**
	 * The path is relative to HKEY_CURRENT_USER.
	 */
	private static final String TEST_KEY = "Software\\RegKeyTest";
	private RegKey m_key;
	
	@Before
	public void setUp() throws RegException
	{
		m_key = RegKey.HKEY_CURRENT_USER.createSubKey(TEST_KEY);
	}
	
	@After
	public void tearDown() throws RegException
	{
		// The handle is closed before the key it refers to is deleted with everything under it.
		m_key.closeKey();
		RegKey.HKEY_CURRENT_USER.deleteSubKey(TEST_KEY, true);
	}
	
	@Test
	public void createAndOpenSubKey() throws RegException
	{
		RegKey created = m_key.createSubKey("a\\b");
		assertTrue(created.isCreated());
		assertEquals("HKEY_CURRENT_USER\\" + TEST_KEY + "\\a\\b", created.getName());
		// Creating a path that already exists still returns a key, but isCreated is false, which
		// is how new keys are told apart from opened ones.
		assertFalse(m_key.createSubKey("a\\b").isCreated());
		assertEquals(ERROR_SUCCESS, m_key.openSubKey("a\\b").getResult());
		assertEquals(ERROR_FILE_NOT_FOUND, assertThrows(RegExceptionKeyNotFound.class, () -> m_key.openSubKey("missing")).getResult());
		// The failed open also stores its error on the parent key, so getResult on m_key reflects
		// the last call made through it.
		assertEquals(ERROR_FILE_NOT_FOUND, m_key.getResult());
	}
	
	@Test
	public void writeAndReadValues() throws RegException
	{
		// A null name addresses the key's default value.
		m_key.setValue(new RegValString(null, "default"));
		m_key.setValue(new RegValString("s", "text"));
		m_key.setValue(new RegValMultiString("m", new String[] {"one", "two"}));
		// A null array is written as an empty multi-string and reads back as an array of length
		// zero, not as null.
		m_key.setValue(new RegValMultiString("empty", null));
		// A negative DWORD reads back as the same signed int.
		m_key.setValue(new RegValDWORD("d", -2));
		m_key.setValue(new RegValBinary("b", new byte[] {0, -1, 7}));
		assertEquals("default", ((RegValString)m_key.getValue(null)).getValue());
		assertEquals("text", ((RegValString)m_key.getValue("s")).getValue());
		assertArrayEquals(new String[] {"one", "two"}, ((RegValMultiString)m_key.getValue("m")).getValue());
		assertEquals(0, ((RegValMultiString)m_key.getValue("empty")).getValue().length);
		assertEquals(-2, ((RegValDWORD)m_key.getValue("d")).getValue());
		assertArrayEquals(new byte[] {0, -1, 7}, ((RegValBinary)m_key.getValue("b")).getValue());
		assertEquals(ERROR_FILE_NOT_FOUND, assertThrows(RegExceptionValueNotFound.class, () -> m_key.getValue("missing")).getResult());
	}
	
	@Test
	public void enumerateSubKeysAndValues() throws RegException
	{
		m_key.createSubKey("k0");
		m_key.createSubKey("k1");
		// The default value is enumerated under the empty name, at index 0 here.
		m_key.setValue(new RegValString(null, ""));
		m_key.setValue(new RegValDWORD("v1", 1));
		assertEquals("k0", m_key.enumSubKeys(0));
		assertEquals("k1", m_key.enumSubKeys(1));
		// Indices start at zero, and one past the last item throws RegExceptionNoMoreItems
		// carrying ERROR_NO_MORE_ITEMS.
		assertEquals(ERROR_NO_MORE_ITEMS, assertThrows(RegExceptionNoMoreItems.class, () -> m_key.enumSubKeys(2)).getResult());
		assertEquals("", m_key.enumValues(0));
		assertEquals("v1", m_key.enumValues(1));
		assertThrows(RegExceptionNoMoreItems.class, () -> m_key.enumValues(2));
	}
	
	@Test
	public void deleteValueAndSubKeys() throws RegException
	{
		m_key.setValue(new RegValDWORD("v", 1));
		assertEquals(ERROR_SUCCESS, m_key.deleteValue("v"));
		assertThrows(RegExceptionValueNotFound.class, () -> m_key.getValue("v"));
		m_key.createSubKey("a\\b\\c");
		m_key.createSubKey("a\\d");
		// Without the recursive flag, deleting a key that has subkeys fails with
		// ERROR_ACCESS_DENIED; with true, "a" and both of its branches are removed.
		assertEquals(ERROR_ACCESS_DENIED, assertThrows(RegException.class, () -> m_key.deleteSubKey("a")).getResult());
		assertEquals(ERROR_SUCCESS, m_key.deleteSubKey("a", true));
		assertThrows(RegExceptionKeyNotFound.class, () -> m_key.openSubKey("a"));
		assertEquals(ERROR_FILE_NOT_FOUND, assertThrows(RegExceptionKeyNotFound.class, () -> m_key.deleteSubKey("a")).getResult());
	}
	
	@Test
	public void closeKey() throws RegException
	{
		// Closing a predefined root reports success but leaves it open, so the shared root stays
		// usable for later calls.
		assertEquals(ERROR_SUCCESS, RegKey.HKEY_CURRENT_USER.closeKey());
		assertFalse(RegKey.HKEY_CURRENT_USER.isClosed());
		RegKey subKey = m_key.createSubKey("c");
		assertEquals(ERROR_SUCCESS, subKey.closeKey());
		assertTrue(subKey.isClosed());
		// A closed key fails with ERROR_INVALID_HANDLE, while closing it a second time still
		// returns ERROR_SUCCESS.
		assertEquals(ERROR_INVALID_HANDLE, assertThrows(RegException.class, () -> subKey.enumValues(0)).getResult());
		assertEquals(ERROR_SUCCESS, subKey.closeKey());
	}
	
	@Test
	public void readOnlyKeyRefusesWrites() throws RegException
	{
		m_key.setValue(new RegValDWORD("v", 5));
		// This is a second, read-only handle to the same key; a write through it fails with
		// ERROR_ACCESS_DENIED, and that error is also stored as its own result.
		RegKey readKey = RegKey.HKEY_CURRENT_USER.openSubKey(TEST_KEY, RegKey.ACCESS_READ);
		assertEquals(5, ((RegValDWORD)readKey.getValue("v")).getValue());
		assertEquals(ERROR_ACCESS_DENIED, assertThrows(RegException.class, () -> readKey.setValue(new RegValDWORD("v", 6))).getResult());
		assertEquals(ERROR_ACCESS_DENIED, readKey.getResult());
	}
	
	@Test
	public void cloneSharesHandle()
	{
		// The clone copies the handle but starts with result -1 and isCreated false; since the
		// handle is shared, closing the original also marks the clone closed.
		RegKey key = (RegKey)m_key.clone();
		assertEquals(m_key.getHKEY(), key.getHKEY());
		assertEquals(-1, key.getResult());
		assertFalse(key.isCreated());
		m_key.closeKey();
		assertTrue(key.isClosed());
	}
	
	@Test
	public void mainPrintsWhatItWrites()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is captured here, and the finally block restores System.out so that a failing
		// main cannot leave later tests writing into the buffer.
		System.setOut(new PrintStream(out, true));
		try
		{
			RegKey.main(new String[0]);
		}
		finally
		{
			System.setOut(stdout);
		}
		// The expected lines are five value dumps, a blank line, then the names val1 to val4 and
		// subKey0 to subKey4; the final empty element makes the output end with a line separator.
		String[] lines = {"name=null,type=1,length=14,value=my default val", "name=val1,type=1,length=7,value=my val1",
			"name=val2,type=7,length=2,value[0]=my multi string1,value[1]=my multi string2",
			"name=val3,type=4,length=1,value=123456", "name=val4,type=3,length=5,value=49,50,51,52,53,",
			"", "val1", "val2", "val3", "val4", "subKey0", "subKey1", "subKey2", "subKey3", "subKey4", ""};
		assertEquals(String.join(System.lineSeparator(), lines), out.toString());
	}
}
