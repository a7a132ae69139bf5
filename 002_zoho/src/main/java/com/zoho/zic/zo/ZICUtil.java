/*
 * Static helpers shared by the package. They load classes reflectively through the thread context
 * class loader and parse numbers leniently, returning -1 on bad input. They also test validity by
 * rejecting null, empty and the literal "null", parse comma-separated properties, read whole files
 * into UTF-8 strings and look up the local address.
 */
package com.zoho.zic.zo;

import com.zoho.iam.zic.IAMZICHandler;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZICUtil {
	public static final String ENCODING = "UTF-8";

	public static final String NULL = "null";

	private static final Logger LOGGER = Logger.getLogger(ZICUtil.class.getName());

	/**
	 * Uses the calling thread's context class loader, so classes visible to that loader are found,
	 * not only those of this class's loader.
	 */
	public static Class<?> getClass(String className) throws ClassNotFoundException {
		return Thread.currentThread().getContextClassLoader().loadClass(className);
	}
	
	/**
	 * Returns null instead of throwing when loading fails, and init turns that into ZIC103. The
	 * cast is unchecked, so the loaded type is not verified here.
	 */
	static Class<? extends ZICHandler> getZICHandler(String className)
	{
		Class<? extends ZICHandler> handlerClass = null;

        try
        {
            handlerClass = (Class<? extends ZICHandler>) getClass(className);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.INFO, "ZIC handler class not found {0}", className);
        }

        return handlerClass;
	}

    /**
     * Same lookup for IAMZICHandler types. Returns null when the class cannot be loaded.
     */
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
	  * Example: "42" gives 42, while "4x", "", "null" and null each give -1.
	  */
	 public static int getInt(String str) 
	 {
	        if(isValid(str))
	        {
	        try {
	            return Integer.parseInt(str);
	        } catch (NumberFormatException ex) {
	            LOGGER.log(Level.FINE, "@@CacheUtil :  Number Format Exception", ex);
	            return -1;
	        }
	        }
	        return -1;
	    }

	    /**
	     * Numbers are narrowed with longValue, so 3.9 gives 3. Other objects are parsed from
	     * String.valueOf, so "12" gives 12 and "abc" gives -1.
	     */
	    public static long getLong(Object value)
	    {
	        if(value != null)
	        {
	            try
	            {
	                return value instanceof Number ? ((Number)value).longValue() : Long.parseLong(String.valueOf(value));
	            } catch (NumberFormatException ex)
	            {
	                LOGGER.log(Level.WARNING, "@@CacheUtil : Number format Exception occured", ex);
	                return -1;
	            }
	        }
	        return -1;
	    }
	    
	    public static boolean isNullValue(String value) {
			return NULL.equals(value);
		}
	    
	    /**
	     * Compares with equals, so besides null only a String equal to "" or "null" fails.
	     */
	    public static boolean isValid(Object value)
		{
			return value != null && !value.equals("") && !value.equals(NULL);
		}

		/**
		 * An empty array counts as valid. A null array throws NullPointerException.
		 */
		public static boolean isValid(Object[] inputs)
		{
			for(Object o : inputs)
			{
				if(!isValid(o))
				{
					return false;
				}
			}

			return true;
		}
	
	/**
	 * Example: "a=1,b=2,c,d=e=f" sets only a and b. Entries without exactly two parts around '='
	 * are dropped, and whitespace is kept.
	 */
	public static Properties toProps(String propStr) {
		Properties props = new Properties();
		
		if(propStr != null) {
			String[] entries = propStr.split(",");
			
			for(String prop : entries) {
				String[] components = prop.split("=");
				if(components.length == 2)
				props.setProperty(components[0], components[1]);
			}
		}
		return props;
	}
	
	 /**
	  * Sizes one buffer from the channel size and decodes its whole backing array as UTF-8.
	  * Closing the channel also closes the stream it came from.
	  */
	 public static String loadAsString(FileInputStream is) throws Exception {
			FileChannel fc = null;
			try
			{
				fc = is.getChannel();
				ByteBuffer bb = ByteBuffer.allocate(((int) fc.size()));
				fc.read(bb);

				return new String(bb.array(), ZICUtil.ENCODING);
			}
			finally
			{
				// Close failures are logged at FINE and swallowed, so they do not replace the
				// returned text or an earlier read exception.
				try
				{
					if(fc != null)
					{
						fc.close();
					}
				} catch(Exception ioe)
				{
					LOGGER.log(Level.FINE, null, ioe);
				}
			}
		}
		
		/**
		 * Opens and closes its own stream. A missing path throws FileNotFoundException to the
		 * caller.
		 */
		public static String loadAsString(String filePath) throws Exception {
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
					if(fis != null)
					{
						fis.close();
					}
				} catch(Exception ioe)
				{
					LOGGER.log(Level.FINE, null, ioe);
				}
			}
		}
	
	/**
	 * Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
	 * UnsupportedOperationException.
	 */
	@SafeVarargs
	public static <T> List<T> convertTolist(T... elements) {
		return Arrays.asList(elements);
	}
	
	/**
	 * Returns the local host's IP text, or the name "localhost" if the host cannot be resolved.
	 */
	public static String getLocalHost() {
		String localhost = null;
		try
		{
			localhost = InetAddress.getLocalHost().getHostAddress();
		} catch(UnknownHostException ex)
		{
			localhost = "localhost";
		}
		
		return localhost;
	}
}
