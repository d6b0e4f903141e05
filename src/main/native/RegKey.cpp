#include <windows.h>
#include <stdarg.h>
#include <stdint.h>
#include <string.h>
#include <string>
#include <vector>
#include "com_ralvotec_jni_registry_RegKey.h"

static jfieldID field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	return env->GetFieldID(env->GetObjectClass(obj), name, sig);
}

static std::string text(JNIEnv *env, jobject str)
{
	std::string retVal;
	if(str)
	{
		const char *chars = env->GetStringUTFChars((jstring)str, NULL);
		retVal = chars;
		env->ReleaseStringUTFChars((jstring)str, chars);
	}
	return retVal;
}

static HKEY getKey(JNIEnv *env, jobject obj)
{
	return (HKEY)(intptr_t)env->GetIntField(obj, field(env, obj, "m_hKey", "I"));
}

static std::string keyName(JNIEnv *env, jobject obj)
{
	return text(env, env->GetObjectField(obj, field(env, obj, "m_name", "Ljava/lang/String;")));
}

static jobject newObject(JNIEnv *env, const char *className, const char *sig, ...)
{
	jclass cls = env->FindClass((std::string("com/ralvotec/jni/registry/") + className).c_str());
	va_list args;
	va_start(args, sig);
	jobject retVal = env->NewObjectV(cls, env->GetMethodID(cls, "<init>", sig), args);
	va_end(args);
	return retVal;
}

// Records the result in m_result; on failure throws and returns true.
static bool check(JNIEnv *env, jobject obj, LONG result, const char *notFound, const char *op, const std::string &name)
{
	env->SetIntField(obj, field(env, obj, "m_result", "I"), result);
	if(result == ERROR_SUCCESS)
		return false;
	const char *className = "RegException";
	if(result == ERROR_FILE_NOT_FOUND && notFound)
		className = notFound;
	else if(result == ERROR_NO_MORE_ITEMS)
		className = "RegExceptionNoMoreItems";
	jstring msg = env->NewStringUTF((std::string(op) + " " + name).c_str());
	env->Throw((jthrowable)newObject(env, className, "(Ljava/lang/String;I)V", msg, (jint)result));
	return true;
}

static REGSAM accessMask(jint access)
{
	switch(access)
	{
	case com_ralvotec_jni_registry_RegKey_ACCESS_READ:
		return KEY_READ;
	case com_ralvotec_jni_registry_RegKey_ACCESS_WRITE:
		return KEY_WRITE;
	case com_ralvotec_jni_registry_RegKey_ACCESS_EXECUTE:
		return KEY_EXECUTE;
	}
	return KEY_ALL_ACCESS;
}

static jobject newKey(JNIEnv *env, HKEY hKey, const std::string &name, LONG result, bool created)
{
	return newObject(env, "RegKey", "(ILjava/lang/String;IZ)V", (jint)(intptr_t)hKey, env->NewStringUTF(name.c_str()), (jint)result, (jboolean)created);
}

static LONG deleteKey(HKEY parent, const char *subKeyName, bool recursive)
{
	if(recursive)
	{
		HKEY hKey;
		LONG result = RegOpenKeyEx(parent, subKeyName, 0, KEY_ALL_ACCESS, &hKey);
		if(result != ERROR_SUCCESS)
			return result;
		char name[256];
		while(result == ERROR_SUCCESS)
		{
			DWORD size = sizeof(name);
			result = RegEnumKeyEx(hKey, 0, name, &size, NULL, NULL, NULL, NULL);
			if(result == ERROR_SUCCESS)
				result = deleteKey(hKey, name, true);
		}
		RegCloseKey(hKey);
		if(result != ERROR_NO_MORE_ITEMS)
			return result;
	}
	return RegDeleteKey(parent, subKeyName);
}

static jstring enumName(JNIEnv *env, jobject obj, jint index, bool values)
{
	char name[16384];
	DWORD size = sizeof(name);
	HKEY hKey = getKey(env, obj);
	LONG result = values ? RegEnumValue(hKey, index, name, &size, NULL, NULL, NULL, NULL)
		: RegEnumKeyEx(hKey, index, name, &size, NULL, NULL, NULL, NULL);
	if(check(env, obj, result, NULL, values ? "enumValues" : "enumSubKeys", keyName(env, obj)))
		return NULL;
	return env->NewStringUTF(name);
}

JNIEXPORT jobject JNICALL Java_com_ralvotec_jni_registry_RegKey_nativeOpenSubKey(JNIEnv *env, jobject obj, jstring subKeyName, jint access)
{
	std::string subKey = text(env, subKeyName), name = keyName(env, obj) + "\\" + subKey;
	HKEY hKey;
	LONG result = RegOpenKeyEx(getKey(env, obj), subKey.c_str(), 0, accessMask(access), &hKey);
	if(check(env, obj, result, "RegExceptionKeyNotFound", "openSubKey", name))
		return NULL;
	return newKey(env, hKey, name, result, false);
}

JNIEXPORT jobject JNICALL Java_com_ralvotec_jni_registry_RegKey_nativeCreateSubKey(JNIEnv *env, jobject obj, jstring subKeyName, jstring keyClass, jint access)
{
	std::string subKey = text(env, subKeyName), name = keyName(env, obj) + "\\" + subKey, cls = text(env, keyClass);
	HKEY hKey;
	DWORD disposition = 0;
	LONG result = RegCreateKeyEx(getKey(env, obj), subKey.c_str(), 0, keyClass ? &cls[0] : NULL, REG_OPTION_NON_VOLATILE, accessMask(access), NULL, &hKey, &disposition);
	if(check(env, obj, result, "RegExceptionKeyNotFound", "createSubKey", name))
		return NULL;
	return newKey(env, hKey, name, result, disposition == REG_CREATED_NEW_KEY);
}

JNIEXPORT jint JNICALL Java_com_ralvotec_jni_registry_RegKey_nativeDeleteSubKey(JNIEnv *env, jobject obj, jstring subKeyName, jboolean recursive)
{
	std::string subKey = text(env, subKeyName);
	LONG result = deleteKey(getKey(env, obj), subKey.c_str(), recursive);
	check(env, obj, result, "RegExceptionKeyNotFound", "deleteSubKey", keyName(env, obj) + "\\" + subKey);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_ralvotec_jni_registry_RegKey_nativeEnumSubKeys(JNIEnv *env, jobject obj, jint index)
{
	return enumName(env, obj, index, false);
}

JNIEXPORT jint JNICALL Java_com_ralvotec_jni_registry_RegKey_nativeCloseKey(JNIEnv *env, jobject obj)
{
	LONG result = RegCloseKey(getKey(env, obj));
	check(env, obj, result, NULL, "closeKey", keyName(env, obj));
	return result;
}

JNIEXPORT jobject JNICALL Java_com_ralvotec_jni_registry_RegKey_nativeGetValue(JNIEnv *env, jobject obj, jstring value)
{
	std::string name = text(env, value);
	const char *valueName = value ? name.c_str() : NULL;
	HKEY hKey = getKey(env, obj);
	DWORD type, size = 0;
	LONG result = RegQueryValueEx(hKey, valueName, NULL, &type, NULL, &size);
	// zeroed padding ends every string and the string list, and fills a short DWORD
	std::vector<BYTE> data(size + sizeof(DWORD) + 2);
	if(result == ERROR_SUCCESS)
		result = RegQueryValueEx(hKey, valueName, NULL, &type, &data[0], &size);
	if(check(env, obj, result, "RegExceptionValueNotFound", "getValue", name))
		return NULL;
	const char *chars = (const char *)&data[0];
	if(type == REG_SZ || type == REG_EXPAND_SZ)
		return newObject(env, "RegValString", "(Ljava/lang/String;Ljava/lang/String;)V", value, env->NewStringUTF(chars));
	if(type == REG_MULTI_SZ)
	{
		std::vector<jstring> strings;
		for(; *chars; chars += strlen(chars) + 1)
			strings.push_back(env->NewStringUTF(chars));
		jobjectArray array = env->NewObjectArray(strings.size(), env->FindClass("java/lang/String"), NULL);
		for(size_t i = 0; i < strings.size(); i++)
			env->SetObjectArrayElement(array, i, strings[i]);
		return newObject(env, "RegValMultiString", "(Ljava/lang/String;[Ljava/lang/String;)V", value, array);
	}
	if(type == REG_DWORD)
	{
		DWORD dword;
		memcpy(&dword, chars, sizeof(dword));
		return newObject(env, "RegValDWORD", "(Ljava/lang/String;I)V", value, (jint)dword);
	}
	jbyteArray bytes = env->NewByteArray(size);
	env->SetByteArrayRegion(bytes, 0, size, (const jbyte *)chars);
	return newObject(env, "RegValBinary", "(Ljava/lang/String;[B)V", value, bytes);
}

JNIEXPORT jint JNICALL Java_com_ralvotec_jni_registry_RegKey_nativeSetValue(JNIEnv *env, jobject obj, jobject val)
{
	jstring value = (jstring)env->GetObjectField(val, field(env, val, "m_name", "Ljava/lang/String;"));
	DWORD type = env->GetIntField(val, field(env, val, "m_type", "I"));
	std::string data;
	if(type == REG_DWORD)
	{
		jint dword = env->GetIntField(val, field(env, val, "m_value", "I"));
		data.assign((const char *)&dword, sizeof(dword));
	}
	else if(type == REG_SZ)
	{
		jobject str = env->GetObjectField(val, field(env, val, "m_value", "Ljava/lang/String;"));
		if(str)
			data = text(env, str) + '\0';
	}
	else if(type == REG_MULTI_SZ)
	{
		jobjectArray array = (jobjectArray)env->GetObjectField(val, field(env, val, "m_value", "[Ljava/lang/String;"));
		for(jsize i = 0; array && i < env->GetArrayLength(array); i++)
			data += text(env, env->GetObjectArrayElement(array, i)) + '\0';
		if(array)
			data += '\0';
	}
	else
	{
		jbyteArray bytes = (jbyteArray)env->GetObjectField(val, field(env, val, "m_value", "[B"));
		if(bytes)
		{
			data.resize(env->GetArrayLength(bytes));
			env->GetByteArrayRegion(bytes, 0, data.size(), (jbyte *)&data[0]);
		}
	}
	std::string name = text(env, value);
	LONG result = RegSetValueEx(getKey(env, obj), value ? name.c_str() : NULL, 0, type, (const BYTE *)data.data(), data.size());
	check(env, obj, result, NULL, "setValue", name);
	return result;
}

JNIEXPORT jint JNICALL Java_com_ralvotec_jni_registry_RegKey_nativeDeleteValue(JNIEnv *env, jobject obj, jstring value)
{
	std::string name = text(env, value);
	LONG result = RegDeleteValue(getKey(env, obj), value ? name.c_str() : NULL);
	check(env, obj, result, "RegExceptionValueNotFound", "deleteValue", name);
	return result;
}

JNIEXPORT jstring JNICALL Java_com_ralvotec_jni_registry_RegKey_nativeEnumValues(JNIEnv *env, jobject obj, jint index)
{
	return enumName(env, obj, index, true);
}
