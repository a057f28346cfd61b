package com.cyvarel.media.filters;

import java.io.FilterOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 
 * OutputStreamFactory.
 * Builds chains of filter <code>OutputStream</code>s around a target stream.
 * 
 */


public class OutputStreamFactory {
	/**
	 * Class names applied in array order; null or empty returns the target stream unchanged.
	 */
	private String[] filters = null;
	/**
	 * Zero or negative selects each filter's single-argument constructor in
	 * getFilterOutputStream(OutputStream).
	 */
	private int defaultBufferSize = 0;
	
	/**
	 * Constructor.
	 */
	public OutputStreamFactory(String[] filters) {
		this.filters = filters;
	}

	/**
	 * Constructor.
	 */
	public OutputStreamFactory(String[] filters, int bufferSize) {
		this.filters = filters;
		this.defaultBufferSize = bufferSize;
	}

	/**
	 * Sets the specified buffer size for the filters created by this factory.
	 * @param newSize The new buffer size.
	 */
	public void setDefaultBufferSize(int newSize) {
		this.defaultBufferSize = newSize;
	}
	
	/**
	 * Gets a filtered <code>OutputStream</code> wrapping the specified <code>OutputStream</code>
	 * according to the configured parameters. 
   * @param out The <code>OutputStream</code> to wrap.
   */
	public OutputStream getFilterOutputStream(OutputStream out) throws InstantiationException {
		// filters[0] wraps out directly and the last filter is outermost, so written bytes pass
		// through the filters from last to first.
		OutputStream newOutputStream = out;
		
		// filters
		if (filters != null && filters.length > 0) {
			for (int i = 0; i < filters.length; i++) {
				if ( defaultBufferSize > 0 ) {
					newOutputStream = OutputStreamFactory.getFilterOutputStream(filters[i], newOutputStream, defaultBufferSize);
				} else {
					newOutputStream = OutputStreamFactory.getFilterOutputStream(filters[i], newOutputStream);
				}
			}
		}
		
		return newOutputStream;
	}
	
	/**
	 * Gets a filtered <code>OutputStream</code> wrapping the specified <code>OutputStream</code>
	 * according to the configured parameters. 
	 * @param out The <code>OutputStream</code> to wrap.
	 * @param buffersize The buffer size used by the filters.
	 */
	public OutputStream getFilterOutputStream(OutputStream out, int buffersize) throws InstantiationException {
		OutputStream newOutputStream = out;
		
		// filters
		if (filters != null && filters.length > 0) {
			for (int i = 0; i < filters.length; i++) {
				// The given size is used for every filter, whatever defaultBufferSize holds, even
				// when it is zero or negative.
				newOutputStream = OutputStreamFactory.getFilterOutputStream(filters[i], newOutputStream, buffersize);
			}
		}
		
		return newOutputStream;
	}

	// Used to cache java.io.OutputStream class throughout the class.
	private static Class outputStreamClass;

  /**
  *
  *   Gets a filtered <code>OutputStream</code> wrapping the specified <code>OutputStream</code>
	* according to the specified parameters. 
	* 
  * @param filterClass The class name of the filter to wrap.
  * @param out The <code>OutputStream</code> to wrap.
  */	
	public static OutputStream getFilterOutputStream(String filterClass, OutputStream out) throws InstantiationException {
		//Create the Outputstream
		OutputStream fout = null;
		
		// The class needs a public constructor taking exactly OutputStream.
		try {
			// Get the class for the OutputStream
			Class cls = Class.forName(filterClass);
	        			        
			//Construct it with data 
			Class[] argsclass = new Class[]{outputStreamClass == null ? (outputStreamClass = loadClass("java.io.OutputStream")) : outputStreamClass};
	        Object[] argsparam = new Object[]{out};

			//Get the constructor
	        Constructor cons = cls.getConstructor(argsclass);
	        // The cast requires a FilterOutputStream subclass, not just any OutputStream;
	        // otherwise ClassCastException escapes uncaught.
	        fout = (FilterOutputStream) cons.newInstance(argsparam);
			
		} catch (ClassNotFoundException e) {
		    // The message does not name the class and the cause is dropped, so failures of
		    // different filters look alike.
		    throw new InstantiationException("Unable to create FilterOutputStream");
		} catch (NoSuchMethodException e) {
		    throw new InstantiationException("Unable to create FilterOutputStream");
		} catch (InstantiationException e) {
		    throw new InstantiationException("Unable to create FilterOutputStream");
		} catch (IllegalAccessException e) {
		    throw new InstantiationException("Unable to create FilterOutputStream");
		} catch (IllegalArgumentException e) {
		    throw new InstantiationException("Unable to create FilterOutputStream");
		} catch (InvocationTargetException e) {
		    throw new InstantiationException("Unable to create FilterOutputStream");
		}
		
		return fout;
	}

  /**
  *
  *   Gets a filtered <code>OutputStream</code> wrapping the specified <code>OutputStream</code>
	* according to the specified parameters. 
	* 
  * @param filterClass The class name of the filter to wrap.
  * @param out The <code>OutputStream</code> to wrap.
  * @param buffersize The buffer size used by the filter.
  */	
	public static OutputStream getFilterOutputStream(String filterClass, OutputStream out, int buffersize) throws InstantiationException {
		//Create the Outputstream
		FilterOutputStream fout = null;
		
		// Needs a public (OutputStream, int) constructor; the size is boxed for the reflective
		// call.
		try {
			// Get the class for the OutputStream
			Class cls = Class.forName(filterClass);
	        			        
			//Construct it with data 
			Class[] argsclass = new Class[]{outputStreamClass == null ? (outputStreamClass = loadClass("java.io.OutputStream")) : outputStreamClass, Integer.TYPE};
	        Object[] argsparam = new Object[]{out, new Integer(buffersize)};

			//Get the constructor
	        Constructor cons = cls.getConstructor(argsclass);
	        fout = (FilterOutputStream) cons.newInstance(argsparam);
			
		} catch (ClassNotFoundException e) {
		    throw new InstantiationException("Unable to create FilterOutputStream");
		} catch (NoSuchMethodException e) {
		    throw new InstantiationException("Unable to create FilterOutputStream");
		} catch (InstantiationException e) {
		    throw new InstantiationException("Unable to create FilterOutputStream");
		} catch (IllegalAccessException e) {
		    throw new InstantiationException("Unable to create FilterOutputStream");
		} catch (IllegalArgumentException e) {
		    throw new InstantiationException("Unable to create FilterOutputStream");
		} catch (InvocationTargetException e) {
		    throw new InstantiationException("Unable to create FilterOutputStream");
		}
		
		return fout;
	}

  /**
   * A failure here is NoClassDefFoundError, which the catch blocks above do not cover.
   */
  static Class loadClass(String className) {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }

}
