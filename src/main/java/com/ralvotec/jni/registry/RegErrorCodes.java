/*
 * Named integer result codes for registry operations, matching the Win32 system error code names.
 * RegKey and RegException implement this interface, so their code uses the names without
 * qualification, and RegException.getResult carries one of these values.
 */
package com.ralvotec.jni.registry;

public interface RegErrorCodes {
	/**
	 * closeKey returns ERROR_SUCCESS for already-closed keys, for root keys, and when the native
	 * close throws.
	 */
	public static final int ERROR_SUCCESS = 0;
	public static final int ERROR_FILE_NOT_FOUND = 2;
	public static final int ERROR_ACCESS_DENIED = 5;
	public static final int ERROR_INVALID_HANDLE = 6;
	public static final int ERROR_INVALID_PARAMETER = 87;
	public static final int ERROR_CALL_NOT_IMPLEMENTED = 120;
	public static final int ERROR_INSUFFICIENT_BUFFER = 122;
	public static final int ERROR_LOCK_FAILED = 167;
	public static final int ERROR_TRANSFER_TOO_LONG = 222;
	public static final int ERROR_MORE_DATA = 234;
	public static final int ERROR_NO_MORE_ITEMS = 259;
	
	public static final int ERROR_BADDB = 1009;
	public static final int ERROR_BADKEY = 1010;
	public static final int ERROR_CANTOPEN = 1011;
	public static final int ERROR_CANTREAD = 1012;
	public static final int ERROR_CANTWRITE = 1013;
	public static final int ERROR_REGISTRY_RECOVERED = 1014;
	public static final int ERROR_REGISTRY_CORRUPT = 1015;
	public static final int ERROR_REGISTRY_IO_FAILED = 1016;
	public static final int ERROR_NOT_REGISTRY_FILE = 1017;
	public static final int ERROR_KEY_DELETED = 1018;	
}
