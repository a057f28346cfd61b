package com.hw.client.video;

import com.hw.client.util.Log;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.swing.JComponent;

public class VideoCanvas extends JComponent implements Runnable{

	private MemoryImageSource source;
	private Image img;
	int w = -1, h = -1;
	int pix[];
	/** the running agent, and whether removeNotify has stopped it */
	private volatile Process agent;
	private boolean stopped = false;
	
	public VideoCanvas(){
		new Thread(this,"HW-VideoCanvas").start();
	}

	/**
	 * Starts the agent again when the canvas is added back after a removal
	 */
	public void addNotify(){
		super.addNotify();
		if (stopped){
			stopped = false;
			new Thread(this,"HW-VideoCanvas").start();
		}
	}

	/**
	 * Stops the agent when the canvas is removed; its reader then ends
	 */
	public void removeNotify(){
		super.removeNotify();
		stopped = true;
		if (agent != null){
			agent.destroy();
		}
	}
	
	/**
	 * Rebuilds the image and its animated MemoryImageSource over pix[]
	 * when the frame size changes.
	 */
	private void buildImage(int neww, int newh){
		if ((w != neww) || (h != newh)){
			if (Log.isDebugEnabled()) {
				Log.debug("VideoCanvas.buildImage: Building new image: w="+neww+",h="+newh) ;
			}
			w = neww;
			h = newh;
			source = null;
		    if (img != null) {
		        img.flush();
		    }
	        // Allocate the image pixels if necessary
		    if (pix == null || pix.length<w*h){
			    pix = new int[w*h];
		    }

		    // Create the MemoryImageSource over the pixel buffer
	        source = new MemoryImageSource (w, h, pix, 0, w);
	        // Makes the image source always generate new pixels
			source.setAnimated(true);
			// Creates the Image object associated with the ImageProducer
			img = createImage(source);
		}
	}

	/**
	 * Read w*h RGB pixels from the stream into pix[]
	 */
	private void readImageFromIS(InputStream is) throws IOException{
		int r,g,b;
		int index = 0;
        for (int y=0; y< h; y++)
            for (int x=0; x<w; x++) {
                if ((r = is.read()) < 0) {
                	throw new EOFException ("read() returned -1");
                }
                if ((g = is.read()) < 0) {
                	throw new EOFException ("read() returned -1");
                }
                if ((b = is.read()) < 0) {
                	throw new EOFException ("read() returned -1");
                }
                // Prepare RGB frame with pixel
                pix[index++]
                    = 0xff000000 |
                       (r << 16) |
                       (g <<  8) |
                        b;
            }
	}

	/**
	 * Put the image in the canvas
	 */
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (img != null){
			g.drawImage(img, 0, 0, this);
		}
	}

	/**
	 * Launches the agent process
	 */
	private Process launchAgent() throws IOException{
		Process process = null;

		String[] cmdarray = new String[1];
		File dir = null;

		// path of the agent: setting (system property) videocanvas.agent
		cmdarray[0] = System.getProperty("videocanvas.agent", "C:\\cygwin\\home\\alex.sample\\iaxclient\\simpleclient\\tkphone2\\iaxcli.exe");
		dir = new File(cmdarray[0]).getAbsoluteFile().getParentFile();

		String envp[] = new String[0];

		process = Runtime.getRuntime().exec(cmdarray, envp, dir);
		drainErrorStream(process);
		return process;
	}

	/**
	 * Consumes the agent error stream so that the agent never blocks on it
	 */
	private void drainErrorStream(Process process){
		final InputStream err = process.getErrorStream();
		Thread t = new Thread("HW-VideoCanvas-stderr"){
			public void run(){
				byte[] buf = new byte[4096];
				try{
					while (err.read(buf) >= 0){
					}
				}
				catch (IOException ioe){
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/**
	 * read a line from the input stream
	 */
	private String readLine (InputStream is) throws IOException{
		StringBuffer sb = new StringBuffer();
		int r;

		while (true) {
			if ((r=is.read())==13 || r==10 || r==0){
				break;
			}
            else if (r<0) {
            	throw new EOFException("Reached End of Stream while reading inside the socket input stream");
            }
            else{
            	sb.append((char) r);
            }
		}
		return sb.toString();
	}

	/**
	 * Listen for image frames events and generate the memory image into the memoryImageSource
	 */
	public void run() {
		int i = 0;
		String l;
		StringTokenizer st;
		Process process = null;
		InputStream is = null;
		try{
			if ((agent = process = launchAgent()) == null){
				throw new IOException("agent could not start");
			}
			is = new BufferedInputStream(process.getInputStream(),1000000);
			long start = System.currentTimeMillis();

		    while(true) {
		    	// calculate the duration of the process
	            if (i%30 == 0 && Log.isDebugEnabled()) {
	                Log.debug("VideoCanvas.run: i="+i+" ,duration="+((System.currentTimeMillis()-start)/1000)) ;
	            }
				// get a line containing:
				// V w h ts
				// followed by the image bytes
				l = readLine(is);

				// get a V event
				st = new StringTokenizer(l," \t");
				if (st.hasMoreTokens() && st.nextToken().equalsIgnoreCase("V")){
					int neww;
					int newh;
					long ts; // currently not used by this applet
					try{
						String sw = st.nextToken();
						String sh = st.nextToken();
						String sts = st.nextToken();
						newh = Integer.parseInt(sh);
						neww = Integer.parseInt(sw);
						ts = Long.parseLong(sts);
					}
					catch(NumberFormatException nfe){
						throw new IOException("Invalid V event received: "+l);
					}
					catch(NullPointerException npe){
						throw new IOException("Invalid V event received: "+l);
					}
					buildImage(neww,newh);
					readImageFromIS(is);
					source.newPixels(0, 0, w, h);
					repaint();
				}

			    i++ ;
		    }
		  }
		  catch (IOException ioe){
			  Log.error("VideoCanvas.run: ",ioe);
		  }
		  catch (RuntimeException re){
			  Log.error("VideoCanvas.run: ",re);
		  }
		  finally{
		        if (process != null) {
		        	if (Log.isDebugEnabled()) {
		        		Log.debug ("VideoCanvas.run: Killing agent");
		        	}
		        	process.destroy();
		        }
		  }
	  }
}
