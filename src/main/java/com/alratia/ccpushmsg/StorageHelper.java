/*
 * Persists data in app-private directories with Java object streams. Each message is serialized
 * into its own file, named by its id, under the msgs directory, and settings live in one HashMap
 * serialized to config/config. The map is loaded lazily on first access and cached in a static
 * field. setConfig changes only the cache and commitConfig rewrites the whole file, so a value
 * survives only after a commit. Read and write failures are printed and become null or a silent
 * no-op.
 */
package com.alratia.ccpushmsg;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class StorageHelper
{
	public static final String MESSAGE_PATH = "msgs";
	public static final String CONFIG_PATH = "config";
	/**
	 * Cached config, null until the first read or write.
	 */
	private static HashMap<String,Object> _config;
	public static NotifyMsg[] getAllMsg(Context context)
	{
		File dir = context.getDir(MESSAGE_PATH, Context.MODE_PRIVATE);	
		File[] files = dir.listFiles();
		// A file that fails to load is left out.
		NotifyMsg[] ret = new NotifyMsg[files.length];
		int index = 0;
		for ( File file: files )
		{
			NotifyMsg msg = (NotifyMsg)loadObj(file);
			if ( msg != null ) ret[index++] = msg;
		}
		// Trims the unused tail, so three files with one unreadable yield two messages.
		return Arrays.copyOf(ret, index);
	}
	
	public static void saveMsg(Context context,NotifyMsg msg)
	{
		String path = getMsgPath(context);
		// The file name is the id, so saving the same id overwrites, and deleteMsg finds the file
		// by id.
		path += msg.id;
        File file = new File(path);		
		try
		{
	      FileOutputStream fos = new FileOutputStream(file);
	      ObjectOutputStream oos = new ObjectOutputStream(fos);
	      oos.writeObject(msg);
	      oos.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void saveObj(String path,Object obj)
	{
		try
		{
	      FileOutputStream fos = new FileOutputStream(path);
	      ObjectOutputStream oos = new ObjectOutputStream(fos);
	      oos.writeObject(obj);
	      oos.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static Object loadObj(String path)
	{
		return loadObj(new File(path));
	}
	
	public static Object loadObj(FileInputStream stream)
	{
		Object ret = null;
		try
		{
	      ObjectInputStream ois = new ObjectInputStream(stream);
	      ret = ois.readObject();
	      ois.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	public static Object loadObj(File file)
	{
		Object ret = null;
		// Closes the file stream even when deserialization fails; failures return null.
		try ( FileInputStream fis = new FileInputStream(file) )
		{
	      ret = loadObj(fis);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	public static synchronized void setConfig(Context context,String name,Serializable val)
	{
		if ( _config == null )
		{
			openConfig(context);
		}
		_config.put(name, val);
	}
	
	@SuppressWarnings("unchecked")
	protected static void openConfig(Context context)
	{
		// A missing or unreadable file yields null, which starts an empty map.
		_config = (HashMap<String,Object>)loadObj(getConfigPath(context));
		if ( _config == null )
		{
			_config = new HashMap<String,Object>();
		}
	}
	
	public static synchronized void commitConfig(Context context)
	{
		if ( _config == null ) _config = new HashMap<String,Object>();
		saveObj(getConfigPath(context), _config);
	}
	
	@SuppressWarnings("unchecked")
	public static synchronized <T> T getConfig(Context context,String name,T defValue)
	{
		if ( _config == null )
		{
			openConfig(context);
		}
		if ( !_config.containsKey(name) )
		{
			return defValue;
		}
        return (T)_config.get(name);		
	}
	
	public static void deleteMsg(Context context,int msgId)
	{
		String path = getMsgPath(context);
		path += msgId;
        File file = new File(path);
        file.delete();
	}
	
	private static String getConfigPath(Context context)
	{
		String ret = context.getDir(CONFIG_PATH, Context.MODE_PRIVATE).getPath();
		ret += "/";
		ret += CONFIG_PATH;
		return ret;
	}
	
	private static String getMsgPath(Context context)
	{
		String ret = context.getDir(MESSAGE_PATH, Context.MODE_PRIVATE).getPath();
		ret += "/";
		return ret;
	}
}
