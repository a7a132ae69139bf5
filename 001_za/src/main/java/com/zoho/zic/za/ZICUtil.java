/*
 * Static helpers for loading classes through the thread context class loader, lenient number
 * parsing that falls back to -1, checking strings against the literal "null" and empty, splitting
 * "k=v,k=v" text into Properties, and reading a stream or file fully into a UTF-8 string. The two
 * handler lookups return null instead of throwing when a class cannot be loaded, which ZICHandler
 * uses to choose between handler kinds.
 */
package com.zoho.zic.za;

import com.zoho.iam.zic.IAMZICHandler;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZICUtil
{
	public static final String ENCODING = "UTF-8";
    public static final String NULL = "null";
    private static final Logger LOGGER = Logger.getLogger(ZICUtil.class.getName());

	public static Class<?> getClass(String className) throws ClassNotFoundException 
	{
		return Thread.currentThread().getContextClassLoader().loadClass(className);
	}

	static Class<? extends ZICHandler> getZICHandler(String className)
	{
		Class<? extends ZICHandler> handlerClass = null;
		try 
		{
			handlerClass = (Class<? extends ZICHandler>) getClass(className);
		} 
		catch(Exception e)
		{
			// A load failure is logged at INFO and reported to the caller only as a null result.
			LOGGER.log(Level.INFO, "ZIC handler class not found {0}", className);
		}
		return handlerClass;
	}
    
    static Class<? extends IAMZICHandler> getIAMHandler(String className)
    {
        Class<? extends IAMZICHandler> handlerClass = null;
        try 
        {
            handlerClass = (Class<? extends IAMZICHandler>) getClass(className);
        } 
        catch(Exception e)
        {
            LOGGER.log(Level.INFO, "ZIC handler class not found {0}", className);
        }
        return handlerClass;
    }
    
 
    
    /**
     * Returns -1 for null, "null", empty or non-numeric input, so "42" gives 42 but "4x" gives -1;
     * callers cannot tell a parsed -1 from a failure.
     */
    public static int getInt(String str)
    {
        if(isValid(str))
        {
            try
            {
                return Integer.parseInt(str);
            }
            catch(NumberFormatException ex)
            {
                LOGGER.log(Level.FINE, "@@CacheUtil :  Number Format Exception", ex);
            }
        }
        return -1;
    }
    
    public static long getLong(Object value)
    {
        if(value != null)
        {
            try
            {
                // Numbers are converted directly, so 3.9 becomes 3 by truncation; anything else is
                // parsed from its string form, e.g. "7" gives 7 and "abc" falls through to -1.
                return (value instanceof Number) ? ((Number)value).longValue() : Long.parseLong(String.valueOf(value));
            }
            catch(NumberFormatException ex)
            {
                LOGGER.log(Level.WARNING, "@@CacheUtil : Number format Exception occured", ex);
            }
        }
        return -1;
    }
    
    public static boolean isNullValue(String value)
    {
    	return ZICUtil.NULL.equals(value);
    }
    
    public static boolean isValid(Object value)
    {
        // Rejects null, the literal string "null" and the empty string; every other value counts
        // as valid.
        return value != null && !value.equals(NULL) && !value.equals("");
    }
    
    public static Properties toProps(String propStr)
    {
        Properties props = new Properties();

        if (propStr != null)
        {
            for (String prop : propStr.split(","))
            {
                // Pairs without exactly one "=" are skipped, so "a=1,b,c=2=3" yields only a=1;
                // keys and values are not trimmed.
                String[] components = prop.split("=");
                if (components.length == 2)
                {
                    props.setProperty(components[0], components[1]);
                }
            }
        }
        return props;
    }
    
    public static String loadAsString(InputStream is) throws Exception
    {
        ReadableByteChannel fc = null;
        try
        {
            fc = Channels.newChannel(is);
            ByteBuffer bb = ByteBuffer.allocate(1024);
            // Reads to the end of the stream, doubling the buffer whenever it fills up.
            while (fc.read(bb) != -1)
            {
                if (!bb.hasRemaining())
                {
                    // flip switches the full buffer to read mode so put copies its bytes into one
                    // of twice the capacity, e.g. 1024 to 2048, leaving the position after the
                    // copied data for the next read.
                    bb = ByteBuffer.allocate(bb.capacity() * 2).put(bb.flip());
                }
            }
            // Only bytes up to position are decoded, excluding the unused tail of the buffer.
            return new String(bb.array(), 0, bb.position(), ZICUtil.ENCODING);
        }
        finally
        {
            try
            {
                if (fc != null)
                {
                    // Closing the channel also closes the wrapped stream; close errors are only
                    // logged so they never replace the result or an earlier exception.
                    fc.close();
                }
            }
            catch (Exception ioe)
            {
                LOGGER.log(Level.FINE, null, ioe);
            }
        }
    }
    
    public static String loadAsString(String filePath) throws Exception
    {
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(filePath);
            return loadAsString(fis);
        }
        finally
        {
            try
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
            catch (Exception ioe)
            {
                LOGGER.log(Level.FINE, null, ioe);
            }
        }
    }
}
