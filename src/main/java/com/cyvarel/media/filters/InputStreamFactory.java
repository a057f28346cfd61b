package com.cyvarel.media.filters;

import com.cyvarel.media.filters.dsp.AdvancedDownsamplingInputStream;
import com.cyvarel.media.filters.dsp.ConvolutionDoubleFilterInputStream;
import com.cyvarel.media.filters.dsp.InterpolationInputStream;
import com.cyvarel.media.filters.dsp.SimpleDownsamplingInputStream;
import com.cyvarel.media.filters.dsp.SubSamplingInputStream;
import com.cyvarel.media.filters.misc.Mono2StereoInputStream;
import com.cyvarel.media.filters.misc.Stereo2MonoInputStream;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 
 * InputStreamFactory.
 * Builds chains of filter <code>InputStream</code>s (pre filters, channel and
 * sampling rate conversion, post filters) around a source stream.
 * 
 */


public class InputStreamFactory {
	/**
	 * Class names of filters applied before channel and rate conversion, in array order; null or
	 * empty means none.
	 */
	private String[] preFilters = null;
	private String[] postFilters = null;
	/**
	 * Zero disables each stage; the rate constructors fill these from FilterFactory, the others
	 * take them as given.
	 */
	private int upsamplingMultiple = 0;
	private int downsamplingMultiple = 0;
	private double[] resamplingFilter = null;
	/**
	 * -1 converts stereo to mono before rate conversion, 1 converts mono to stereo after it, and
	 * any other value leaves channels alone.
	 */
	private int channelChange = 0;
	/**
	 * Zero or negative makes getFilterInputStream(InputStream) use each filter's single-argument
	 * constructor.
	 */
	private int defaultBufferSize = 0;
	/**
	 * These stay 0 unless a rate constructor sets them; an outRate above 0 sends pre and post
	 * filters through the rate-aware lookup.
	 */
	private int inRate = 0;
	private int outRate = 0;

  /**
  *
  * Constructor.
  *
  */
	public InputStreamFactory(String[] preFilters, String[] postFilters,
				  int inRate,
				  int outRate,
				  int channelChange) {
		this(preFilters, postFilters,
		     FilterFactory.getUpSamplingMultiple(inRate, outRate),
		     FilterFactory.getDownSamplingMultiple(inRate, outRate),
		     FilterFactory.getResamplingFilter(inRate, outRate),
		     channelChange,
		     0);
		  
		// Assigned after delegation because this(...) must come first and the delegated
		// constructor has no rate parameters.
		this.inRate = inRate;
		this.outRate = outRate;
	}

  /**
  *
  * Constructor.
  *
  */
	public InputStreamFactory(String[] preFilters, String[] postFilters,
				  int inRate,
				  int outRate,
				  int channelChange,
				  int bufferSize) {
		this(preFilters, postFilters,
		     FilterFactory.getUpSamplingMultiple(inRate, outRate),
		     FilterFactory.getDownSamplingMultiple(inRate, outRate),
		     FilterFactory.getResamplingFilter(inRate, outRate),
		     channelChange,
		     bufferSize);
		  
		this.inRate = inRate;
		this.outRate = outRate;
	}

  /**
  *
  * Constructor.
  *
  */
	public InputStreamFactory(String[] preFilters, String[] postFilters,
				  int upsamplingMultiple,
				  int downsamplingMultiple,
				  double[] resamplingFilter,
				  int channelChange) {
		// The rates stay 0 here, so filters built by this instance are never given a sampling
		// rate.
		this(preFilters, postFilters,
		     upsamplingMultiple, downsamplingMultiple, resamplingFilter,
		     channelChange,
		     0);
	}

  /**
  *
  * Constructor.
  *
  */
	public InputStreamFactory(String[] preFilters, String[] postFilters,
				  int upsamplingMultiple,
				  int downsamplingMultiple,
				  double[] resamplingFilter,
				  int channelChange,
				  int bufferSize) {
		// The arrays are stored by reference, so later changes by the caller show up in chains
		// built afterwards.
		this.preFilters = preFilters;
		this.postFilters = postFilters;
		this.upsamplingMultiple = upsamplingMultiple;
		this.downsamplingMultiple = downsamplingMultiple;
		this.resamplingFilter = resamplingFilter;
		this.channelChange = channelChange;
		this.defaultBufferSize = bufferSize;
	}

	/**
   * Sets the specified buffer size for the filters created by this factory.
   * @param newSize The new buffer size.
   */
	public void setDefaultBufferSize(int newSize) {
		// Only chains built after this call see the new size.
		this.defaultBufferSize = newSize;
	}

  /**
  *
  * Constructor.
  *
  */
	public InputStreamFactory(String[] filters) {
		// Only pre filters and no conversion stages, so this behaves like the static array method.
		this(filters, null, 0, 0, null, 0, 0);
	}

  /**
  *
  * Constructor.
  *
  */
	public InputStreamFactory(String[] filters, int bufferSize) {
		this(filters, null, 0, 0, null, 0, bufferSize);
	}

  /**
  *
  * Constructor.
  *
  */
	public InputStreamFactory(String[] filters, int bufferSize, int samplingRate) {
		// In and out rate are equal and both multiples are 0, so no resampling stage is added, but
		// the positive outRate lets a Speex filter receive the rate.
		this(filters, null, 0, 0, null, 0, bufferSize);
		this.inRate = samplingRate;
		this.outRate = samplingRate;
	}

	/**
	 * Gets a filtered <code>InputStream</code> wrapping the specified <code>InputStream</code>
	 * according to the configured parameters. 
   * @param in The <code>InputStream</code> to wrap.
   */
	public InputStream getFilterInputStream(InputStream in) throws InstantiationException {
		// The returned stream is the outermost wrapper; in ends up innermost, and each stage below
		// wraps the one before it.
		InputStream newInputStream = in;
		
		// Pre filters
		if (preFilters != null && preFilters.length > 0) {
			for (int i = 0; i < preFilters.length; i++) {
				// There are four paths: a positive buffer size selects the (InputStream, int)
				// constructors, and a positive outRate selects the lookup that can pass the rate
				// to the Speex filter.
				if ( defaultBufferSize > 0 ) {
					if ( outRate > 0 ) {
						newInputStream = InputStreamFactory.getFilterInputStream(preFilters[i], outRate, newInputStream, defaultBufferSize);
					} else {
						newInputStream = InputStreamFactory.getFilterInputStream(preFilters[i], newInputStream, defaultBufferSize);
					}
				} else {
					if ( outRate > 0 ) {
						newInputStream = InputStreamFactory.getFilterInputStream(preFilters[i], outRate, newInputStream);
					} else {
						newInputStream = InputStreamFactory.getFilterInputStream(preFilters[i], newInputStream);
					}
				}
			}
		}
		
		// Channel conversion stereo > mono if needed
		if (channelChange == -1) {
			// Done before rate conversion so the rate stages see a single channel.
			newInputStream = (InputStream) new Stereo2MonoInputStream(newInputStream);
		}

		// Up/Down Sampling rate conversion
		if (upsamplingMultiple > 0 && downsamplingMultiple > 0 && resamplingFilter != null) {
			newInputStream = (InputStream) new AdvancedDownsamplingInputStream(upsamplingMultiple, downsamplingMultiple, newInputStream, false, false);
		} else if (downsamplingMultiple > 0 && resamplingFilter != null) {
			newInputStream = (InputStream) new SimpleDownsamplingInputStream(downsamplingMultiple, newInputStream, false, false);
		} else {
			// Up Sampling rate conversion
			if (upsamplingMultiple > 0) {
				// The else branch runs only when the filter is null or downsamplingMultiple is 0,
				// so a convolution stage below never comes with a subsampling stage. The multiple
				// is doubled here: 3 gives 6.
				newInputStream = (InputStream) new InterpolationInputStream(newInputStream, 2, 2*upsamplingMultiple);
			}

			// Re sampling using filter
			if (resamplingFilter != null && resamplingFilter.length > 0) {
				newInputStream = (InputStream) new ConvolutionDoubleFilterInputStream(newInputStream, resamplingFilter);
			}

			// down Sampling rate conversion
			if (downsamplingMultiple > 0) {
				// Same doubling as for interpolation: a multiple of 4 gives 8.
				newInputStream = (InputStream) new SubSamplingInputStream(newInputStream, 2, 2*downsamplingMultiple);
			}
		}

		// Channel conversion mono > stereo if needed
		if (channelChange == 1) {
			// Done after rate conversion, so the rate stages still see one channel.
			newInputStream = (InputStream) new Mono2StereoInputStream(newInputStream);
		}
		
		// Post filters
		if (postFilters != null && postFilters.length > 0) {
			for (int i = 0; i < postFilters.length; i++) {
				if ( defaultBufferSize > 0 ) {
					if ( outRate > 0 ) {
						newInputStream = InputStreamFactory.getFilterInputStream(postFilters[i], outRate, newInputStream, defaultBufferSize);
					} else {
						newInputStream = InputStreamFactory.getFilterInputStream(postFilters[i], newInputStream, defaultBufferSize);
					}
				} else {
					if ( outRate > 0 ) {
						newInputStream = InputStreamFactory.getFilterInputStream(postFilters[i], outRate, newInputStream);
					} else {
						newInputStream = InputStreamFactory.getFilterInputStream(postFilters[i], newInputStream);
					}
				}
			}
		}
		
		return newInputStream;
	}


	/**
	 * Gets a filtered <code>InputStream</code> wrapping the specified <code>InputStream</code>
	 * according to the configured parameters. 
   * @param in The <code>InputStream</code> to wrap.
   * @param inputStreamBufferSize The buffer size used by internal filters.
   */
	public InputStream getFilterInputStream(InputStream in, int inputStreamBufferSize) throws InstantiationException {
		// This variant passes the given size to every stage and always uses the (InputStream, int)
		// constructors; outRate and defaultBufferSize are not read, so a Speex filter never gets
		// the rate here.
		InputStream newInputStream = in;
		
		// Pre filters
		if (preFilters != null && preFilters.length > 0) {
			for (int i = 0; i < preFilters.length; i++) {
				newInputStream = InputStreamFactory.getFilterInputStream(preFilters[i], newInputStream, inputStreamBufferSize);
			}
		}
		
		// Channel conversion stereo > mono if needed
		if (channelChange == -1) {
			newInputStream = (InputStream) new Stereo2MonoInputStream(newInputStream);
		}

		// Up/Down Sampling rate conversion
		if (upsamplingMultiple > 0 && downsamplingMultiple > 0 && resamplingFilter != null) {
			newInputStream = (InputStream) new AdvancedDownsamplingInputStream(upsamplingMultiple, downsamplingMultiple, newInputStream, inputStreamBufferSize, false, false);
		} else if (downsamplingMultiple > 0 && resamplingFilter != null) {
			newInputStream = (InputStream) new SimpleDownsamplingInputStream(downsamplingMultiple, newInputStream, inputStreamBufferSize, false, false);
		} else {
			// Up Sampling rate conversion
			if (upsamplingMultiple > 0) {
				newInputStream = (InputStream) new InterpolationInputStream(newInputStream, inputStreamBufferSize, 2, 2*upsamplingMultiple);
			}

			// Re sampling using filter
			if (resamplingFilter != null && resamplingFilter.length > 0) {
				newInputStream = (InputStream) new ConvolutionDoubleFilterInputStream(newInputStream, inputStreamBufferSize, resamplingFilter);
			}

			// down Sampling rate conversion
			if (downsamplingMultiple > 0) {
				newInputStream = (InputStream) new SubSamplingInputStream(newInputStream, inputStreamBufferSize, 2, 2*downsamplingMultiple, 0);
			}
		}

		// Channel conversion mono > stereo if needed
		if (channelChange == 1) {
			newInputStream = (InputStream) new Mono2StereoInputStream(newInputStream);
		}
		
		// Post filters
		if (postFilters != null && postFilters.length > 0) {
			for (int i = 0; i < postFilters.length; i++) {
				newInputStream = InputStreamFactory.getFilterInputStream(postFilters[i], newInputStream, inputStreamBufferSize);
			}
		}
		
		return newInputStream;
	}
	
  /**
  *
  *   Gets a filtered <code>InputStream</code> wrapping the specified <code>InputStream</code>
	* according to the specified parameters. 
	* 
  * @param filterClasses An array of class names of the filters to wrap.
  * @param in The <code>InputStream</code> to wrap.
  */
	public static InputStream getFilterInputStream(String[] filterClasses, InputStream in) throws InstantiationException {
		// A null or empty array returns in itself, unwrapped; otherwise element 0 wraps in and the
		// stream built from the last element is returned.
		InputStream inputStream = in;
		if (filterClasses != null && filterClasses.length > 0) {
			for (int i = 0; i < filterClasses.length; i++) {
				inputStream = InputStreamFactory.getFilterInputStream(filterClasses[i], inputStream);
			}
		}
		return inputStream;
	}

	
  /**
  *
  *   Gets a filtered <code>InputStream</code> wrapping the specified <code>InputStream</code>
	* according to the specified parameters. 
	* 
  * @param filterClasses An array of class names of the filters to wrap.
  * @param in The <code>InputStream</code> to wrap.
  * @param inputStreamBufferSize The buffer size used by the filters.
  */
	public static InputStream getFilterInputStream(String[] filterClasses, InputStream in, int inputStreamBufferSize) throws InstantiationException {
		InputStream inputStream = in;
		if (filterClasses != null && filterClasses.length > 0) {
			for (int i = 0; i < filterClasses.length; i++) {
				inputStream = InputStreamFactory.getFilterInputStream(filterClasses[i], inputStream, inputStreamBufferSize);
			}
		}
		return inputStream;
	}

  /**
  *
  *   Gets a filtered <code>InputStream</code> wrapping the specified <code>InputStream</code>
	* according to the specified parameters. 
	* 
  * @param filterClass The class name of the filter to wrap.
  * @param in The <code>InputStream</code> to wrap.
  */	
	public static InputStream getFilterInputStream(String filterClass, InputStream in) throws InstantiationException {
		//Create the inputstream
		InputStream fin = null;
		// The class needs a public constructor taking exactly (InputStream); getConstructor
		// matches declared parameter types exactly, so a constructor taking a subtype is not
		// found.
		try {
			// Get the class for the InputStream
			Class cls = Class.forName(filterClass);
	        			        
			//Construct it with data 
			Class[] argsclass = new Class[]{inputStreamClass == null ? (inputStreamClass = loadClass("java.io.InputStream")) : inputStreamClass};
	        Object[] argsparam = new Object[]{in};

			//Get the constructor
	        Constructor cons = cls.getConstructor(argsclass);
	        // A class that is not an InputStream fails this cast with ClassCastException, which is
	        // not caught here.
	        fin = (InputStream) cons.newInstance(argsparam);
			
		} catch (ClassNotFoundException e) {

          // Every reflective failure becomes InstantiationException naming the class; the cause is
          // dropped, including any exception thrown by the filter's own constructor.
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (NoSuchMethodException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (InstantiationException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (IllegalAccessException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (IllegalArgumentException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (InvocationTargetException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		}
		return fin;
	}

	// Used to cache the java.io.InputStream class throughout the class
	private static Class inputStreamClass;

  /**
  *
  *   Gets a filtered <code>InputStream</code> wrapping the specified <code>InputStream</code>
	* according to the specified parameters. 
	* 
  * @param filterClass The class name of the filter to wrap.
  * @param in The <code>InputStream</code> to wrap.
  * @param inputStreamBufferSize The buffer size used by the filter.
  */	
	public static InputStream getFilterInputStream(String filterClass, InputStream in, int inputStreamBufferSize) throws InstantiationException {
		//Create the inputstream
		InputStream fin = null;
		
		// Needs a public (InputStream, int) constructor; reflection unboxes the Integer for the
		// int parameter.
		try {
			// Get the class for the InputStream
			Class cls = Class.forName(filterClass);
	        			        
			//Construct it with data 
			Class[] argsclass = new Class[]{inputStreamClass == null ? (inputStreamClass = loadClass("java.io.InputStream")) : inputStreamClass,
				Integer.TYPE};
	        Object[] argsparam = new Object[]{in,
	        	new Integer(inputStreamBufferSize)};

			//Get the constructor
	        Constructor cons = cls.getConstructor(argsclass);
	        fin = (InputStream) cons.newInstance(argsparam);
			
		} catch (ClassNotFoundException e) {

          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (NoSuchMethodException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (InstantiationException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (IllegalAccessException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (IllegalArgumentException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (InvocationTargetException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		}
		
		return fin;
	}


	/**
	 * inRate is the caller's outRate. Only the exact class name Pcm2OggSpeexInputStream with a
	 * positive rate uses the (int, InputStream) constructor, rate first; any other class, or a
	 * rate of 0, takes the plain (InputStream) path. A null filterClass throws
	 * NullPointerException at equals.
	 */
	private static InputStream getFilterInputStream(String filterClass, int inRate, InputStream in) throws InstantiationException {
		//Create the inputstream
		InputStream fin = null;
		
		try {
			if (filterClass.equals("com.cyvarel.media.filters.audio.Pcm2OggSpeexInputStream") && inRate > 0) {
				// Get the class for the InputStream
				Class cls = Class.forName(filterClass);
		        			        
				//Construct it with data 
				Class[] argsclass = new Class[]{Integer.TYPE, inputStreamClass == null ? (inputStreamClass = loadClass("java.io.InputStream")) : inputStreamClass 
				};
				Object[] argsparam = new Object[]{new Integer(inRate), in	};
	
				//Get the constructor
				Constructor cons = cls.getConstructor(argsclass);
				fin = (InputStream) cons.newInstance(argsparam);
			} else {
				// Get the class for the InputStream
				Class cls = Class.forName(filterClass);
		        			        
				//Construct it with data 
				Class[] argsclass = new Class[]{inputStreamClass == null ? (inputStreamClass = loadClass("java.io.InputStream")) : inputStreamClass};
				Object[] argsparam = new Object[]{in};
	
				//Get the constructor
				Constructor cons = cls.getConstructor(argsclass);
				fin = (InputStream) cons.newInstance(argsparam);
			}
		} catch (ClassNotFoundException e) {

          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (NoSuchMethodException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (InstantiationException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (IllegalAccessException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (IllegalArgumentException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (InvocationTargetException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		}
		
		return fin;
	}

	/**
	 * Same selection with a trailing int size: (int, InputStream, int) for the Speex class,
	 * (InputStream, int) otherwise.
	 */
	private static InputStream getFilterInputStream(String filterClass, int inRate, InputStream in, int inputStreamBufferSize) throws InstantiationException {
		//Create the inputstream
		InputStream fin = null;
		
		try {
			if (filterClass.equals("com.cyvarel.media.filters.audio.Pcm2OggSpeexInputStream") && inRate > 0) {
				// Get the class for the InputStream
				Class cls = Class.forName(filterClass);
		        			        
				//Construct it with data 
				Class[] argsclass = new Class[]{Integer.TYPE, inputStreamClass == null ? (inputStreamClass = loadClass("java.io.InputStream")) : inputStreamClass, Integer.TYPE};
				Object[] argsparam = new Object[]{new Integer(inRate), in, new Integer(inputStreamBufferSize)};
	
				//Get the constructor
				Constructor cons = cls.getConstructor(argsclass);
				fin = (InputStream) cons.newInstance(argsparam);
			} else {
				// Get the class for the InputStream
				Class cls = Class.forName(filterClass);
		        			        
				//Construct it with data 
				Class[] argsclass = new Class[]{inputStreamClass == null ? (inputStreamClass = loadClass("java.io.InputStream")) : inputStreamClass, Integer.TYPE};
				Object[] argsparam = new Object[]{in, new Integer(inputStreamBufferSize)};
	
				//Get the constructor
				Constructor cons = cls.getConstructor(argsclass);
				fin = (InputStream) cons.newInstance(argsparam);
			}
		} catch (ClassNotFoundException e) {

          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (NoSuchMethodException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (InstantiationException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (IllegalAccessException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (IllegalArgumentException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		} catch (InvocationTargetException e) {
          throw new InstantiationException("Unable to create FilterInputStream: " + filterClass);
		}
		
		return fin;
	}

  /**
   * Here it fills the cached java.io.InputStream class; a failure becomes NoClassDefFoundError, an
   * Error, which the catch blocks above do not handle.
   */
  static Class loadClass(String className) {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
  }

}
