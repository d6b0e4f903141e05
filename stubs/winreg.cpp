// Stand-in for the Win32 registry on Linux: a key tree held in memory for the life of the
// process, serving the registry functions that src/main/native/RegKey.cpp calls.
#include <windows.h>
#include <string.h>
#include <strings.h>
#include <algorithm>
#include <map>
#include <mutex>
#include <string>
#include <vector>

struct Value
{
	std::string m_name;
	DWORD m_type;
	std::string m_data;
};

struct Key
{
	std::string m_name;
	Key *m_parent;
	bool m_deleted;
	std::vector<Key *> m_subKeys;
	std::vector<Value> m_values;
};

struct Handle
{
	Key *m_key;
	REGSAM m_sam;
};

static std::mutex s_mutex;
static Key s_roots[7];
static std::map<intptr_t, Handle> s_handles;
static intptr_t s_nextHandle = 1;

// Holds the lock for one call and finds the key that hKey names, checking the access it needs;
// roots answer to the sign-extended HKEY constants 0x80000000 to 0x80000006 with all access.
struct Call
{
	Call(HKEY hKey, REGSAM access);
	std::lock_guard<std::mutex> m_lock;
	Key *m_key;
	LONG m_result;
};

Call::Call(HKEY hKey, REGSAM access) : m_lock(s_mutex), m_key(NULL), m_result(ERROR_SUCCESS)
{
	intptr_t root = (intptr_t)hKey - INT32_MIN;
	std::map<intptr_t, Handle>::iterator it = s_handles.find((intptr_t)hKey);
	if(root >= 0 && root < 7)
		m_key = &s_roots[root];
	else if(it == s_handles.end())
		m_result = ERROR_INVALID_HANDLE;
	else if(it->second.m_key->m_deleted)
		m_result = ERROR_KEY_DELETED;
	else if((it->second.m_sam & access) != access)
		m_result = ERROR_ACCESS_DENIED;
	else
		m_key = it->second.m_key;
}

static Key *walk(Key *key, LPCSTR path, LPDWORD disposition)
{
	const char *p = path ? path : "";
	while(key && *p)
	{
		const char *end = strchr(p, '\\');
		std::string name(p, end ? end - p : strlen(p));
		Key *subKey = NULL;
		for(size_t i = 0; i < key->m_subKeys.size() && !subKey; i++)
			if(!strcasecmp(key->m_subKeys[i]->m_name.c_str(), name.c_str()))
				subKey = key->m_subKeys[i];
		if(!subKey && disposition)
		{
			subKey = new Key();
			subKey->m_name = name;
			subKey->m_parent = key;
			key->m_subKeys.push_back(subKey);
			*disposition = REG_CREATED_NEW_KEY;
		}
		key = subKey;
		p = end ? end + 1 : "";
	}
	return key;
}

static std::vector<Value>::iterator findValue(Key *key, LPCSTR name)
{
	std::vector<Value>::iterator it = key->m_values.begin();
	while(it != key->m_values.end() && strcasecmp(it->m_name.c_str(), name ? name : ""))
		++it;
	return it;
}

static LONG copyName(const std::string &name, LPSTR buffer, LPDWORD size)
{
	if(name.size() >= *size)
		return ERROR_MORE_DATA;
	strcpy(buffer, name.c_str());
	*size = name.size();
	return ERROR_SUCCESS;
}

static HKEY newHandle(Key *key, REGSAM sam)
{
	Handle handle = {key, sam};
	s_handles[s_nextHandle] = handle;
	return (HKEY)s_nextHandle++;
}

LONG RegOpenKeyEx(HKEY hKey, LPCSTR lpSubKey, DWORD ulOptions, REGSAM samDesired, PHKEY phkResult)
{
	Call call(hKey, 0);
	if(call.m_result != ERROR_SUCCESS)
		return call.m_result;
	Key *key = walk(call.m_key, lpSubKey, NULL);
	if(!key)
		return ERROR_FILE_NOT_FOUND;
	*phkResult = newHandle(key, samDesired);
	return ERROR_SUCCESS;
}

LONG RegCreateKeyEx(HKEY hKey, LPCSTR lpSubKey, DWORD Reserved, LPSTR lpClass, DWORD dwOptions,
	REGSAM samDesired, const LPSECURITY_ATTRIBUTES lpSecurityAttributes, PHKEY phkResult,
	LPDWORD lpdwDisposition)
{
	Call call(hKey, KEY_CREATE_SUB_KEY);
	if(call.m_result != ERROR_SUCCESS)
		return call.m_result;
	DWORD disposition = REG_OPENED_EXISTING_KEY;
	*phkResult = newHandle(walk(call.m_key, lpSubKey, &disposition), samDesired);
	if(lpdwDisposition)
		*lpdwDisposition = disposition;
	return ERROR_SUCCESS;
}

// Nothing is freed: a handle still open on a deleted key answers ERROR_KEY_DELETED.
LONG RegDeleteKey(HKEY hKey, LPCSTR lpSubKey)
{
	Call call(hKey, 0);
	if(call.m_result != ERROR_SUCCESS)
		return call.m_result;
	Key *key = walk(call.m_key, lpSubKey, NULL);
	if(!key)
		return ERROR_FILE_NOT_FOUND;
	if(!key->m_parent || !key->m_subKeys.empty())
		return ERROR_ACCESS_DENIED;
	std::vector<Key *> &siblings = key->m_parent->m_subKeys;
	siblings.erase(std::find(siblings.begin(), siblings.end(), key));
	key->m_deleted = true;
	return ERROR_SUCCESS;
}

LONG RegEnumKeyEx(HKEY hKey, DWORD dwIndex, LPSTR lpName, LPDWORD lpcchName, LPDWORD lpReserved,
	LPSTR lpClass, LPDWORD lpcchClass, PFILETIME lpftLastWriteTime)
{
	Call call(hKey, KEY_ENUMERATE_SUB_KEYS);
	if(call.m_result != ERROR_SUCCESS)
		return call.m_result;
	if(dwIndex >= call.m_key->m_subKeys.size())
		return ERROR_NO_MORE_ITEMS;
	return copyName(call.m_key->m_subKeys[dwIndex]->m_name, lpName, lpcchName);
}

LONG RegCloseKey(HKEY hKey)
{
	std::lock_guard<std::mutex> lock(s_mutex);
	return s_handles.erase((intptr_t)hKey) ? ERROR_SUCCESS : ERROR_INVALID_HANDLE;
}

LONG RegQueryValueEx(HKEY hKey, LPCSTR lpValueName, LPDWORD lpReserved, LPDWORD lpType, LPBYTE lpData,
	LPDWORD lpcbData)
{
	Call call(hKey, KEY_QUERY_VALUE);
	if(call.m_result != ERROR_SUCCESS)
		return call.m_result;
	std::vector<Value>::iterator it = findValue(call.m_key, lpValueName);
	if(it == call.m_key->m_values.end())
		return ERROR_FILE_NOT_FOUND;
	if(lpType)
		*lpType = it->m_type;
	LONG result = ERROR_SUCCESS;
	if(lpData && *lpcbData < it->m_data.size())
		result = ERROR_MORE_DATA;
	else if(lpData)
		memcpy(lpData, it->m_data.data(), it->m_data.size());
	if(lpcbData)
		*lpcbData = it->m_data.size();
	return result;
}

LONG RegSetValueEx(HKEY hKey, LPCSTR lpValueName, DWORD Reserved, DWORD dwType, const BYTE *lpData,
	DWORD cbData)
{
	Call call(hKey, KEY_SET_VALUE);
	if(call.m_result != ERROR_SUCCESS)
		return call.m_result;
	std::vector<Value>::iterator it = findValue(call.m_key, lpValueName);
	if(it == call.m_key->m_values.end())
	{
		Value value = {lpValueName ? lpValueName : ""};
		it = call.m_key->m_values.insert(it, value);
	}
	it->m_type = dwType;
	it->m_data.assign((const char *)lpData, cbData);
	return ERROR_SUCCESS;
}

LONG RegDeleteValue(HKEY hKey, LPCSTR lpValueName)
{
	Call call(hKey, KEY_SET_VALUE);
	if(call.m_result != ERROR_SUCCESS)
		return call.m_result;
	std::vector<Value>::iterator it = findValue(call.m_key, lpValueName);
	if(it == call.m_key->m_values.end())
		return ERROR_FILE_NOT_FOUND;
	call.m_key->m_values.erase(it);
	return ERROR_SUCCESS;
}

LONG RegEnumValue(HKEY hKey, DWORD dwIndex, LPSTR lpValueName, LPDWORD lpcchValueName,
	LPDWORD lpReserved, LPDWORD lpType, LPBYTE lpData, LPDWORD lpcbData)
{
	Call call(hKey, KEY_QUERY_VALUE);
	if(call.m_result != ERROR_SUCCESS)
		return call.m_result;
	if(dwIndex >= call.m_key->m_values.size())
		return ERROR_NO_MORE_ITEMS;
	return copyName(call.m_key->m_values[dwIndex].m_name, lpValueName, lpcchValueName);
}
