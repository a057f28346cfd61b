package com.cyvarel.tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers for deleting, copying, extracting and reading files and streams.
 */
public class FileToolbox {

    static{
      new Random(System.currentTimeMillis());
    }

    
    /**
     * Recursively deletes a directory and all the files and directories contained in the specified dir
     * @param dir the dir (including its content wil be deleted)
     * @throws IOException
     */
    public static void recursiveDelete(File dir) throws IOException{
        if(dir.exists()){
            String[] files = dir.list();
            for (int i = 0; i < files.length; i++) {
                File f = new File(dir, files[i]);
                if(f.isDirectory()){
                    recursiveDelete(f);
                }
                else{
                    f.delete();
                }
            }
            // Runs after the loop because File.delete only removes a directory once it is empty,
            // so the contents go depth-first before it.
            dir.delete();
        }
    }
    

    /**
     * Writes an InputStream to an OutputStream (for example to a file)
     * @param is the InputStream to write
     * @param os the OutputStream where the InputStream will be written
     * @throws IOException
     */
    public static void writeInputStreamToOutputStream(InputStream is, OutputStream os) throws IOException{
        // The whole input is held in memory before anything is written, so memory use grows with
        // the stream size. Both streams are closed on return, so the caller must not reuse either.
        byte[] buffer = new byte[1024];
        int bytesRead=0;
        //accumulate all the data in the baos output stream
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        while((bytesRead = is.read(buffer,0,buffer.length))!=-1){
            baos.write(buffer,0,bytesRead);
        }
        byte[] bytes=baos.toByteArray();
        is.close();

        os.write(bytes);
        os.close();

    }

    /**
     * Writes the content of an inputstream to a file
     * @param is the input stream to write
     * @param fullFilename the filename
     * @throws IOException
     */
    public static void writeInputStreamToFile(InputStream is, String fullFilename) throws IOException {
        // Creates or truncates the file. The file stream and the input stream are both closed by
        // the call below.
        FileOutputStream fos=new FileOutputStream(fullFilename);
        writeInputStreamToOutputStream(is,fos);

    }

    /**
     * Writes the content of an inputstream (with known length)  to a file
     * @param is the input stream to write
     * @param nbBytes the number of bytes to write
     * @param fullFilename the filename
     * @throws IOException
     */
    public static void writeInputStreamToFile(InputStream is, long nbBytes, String fullFilename) throws IOException {
        // A negative nbBytes reads to end of stream. Otherwise exactly nbBytes are read, and
        // readFully throws EOFException if the stream ends early. The input stream is left open.
        byte[] buffer = new byte[1024];
        int currentChunkSize = 0;

        //accumulate all the data in the baos output stream
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        DataInputStream dis=new DataInputStream(is);

        long bytesLeft=nbBytes;

        // ZipEntry.getSize returns -1 when an entry's size is not known, which lands here.
        if(nbBytes<0){
            // length unknown: read until the end of the stream
            int bytesRead;
            while((bytesRead=dis.read(buffer,0,buffer.length))!=-1){
                baos.write(buffer,0,bytesRead);
            }
        }
        else{
            // Example: nbBytes 2500 gives chunks of 1024, 1024 and 452. With nbBytes 0 the body
            // runs once with a zero-length chunk and an empty file is written.
            do{
               currentChunkSize=(int)Math.min(bytesLeft,buffer.length);
               dis.readFully(buffer,0,currentChunkSize);
               baos.write(buffer,0,currentChunkSize);
               bytesLeft-=currentChunkSize;
            }while(bytesLeft>0);
        }


        // The file is only opened once every byte has been read, so a failed read leaves no file
        // behind.
        byte[] bytes=baos.toByteArray();

        //write the accumulated data to the file
        FileOutputStream fos=new FileOutputStream(fullFilename);

        fos.write(bytes);
        fos.close();

    }



    /**
     * extracts a zip file (passed in  an input stream) into the target directory
     * @param zis the inputStream (as zip file) to extract
     * @param targetDir optional, the directory where the content of the zip file will be extracted. If null does nothing.
     * @throws IOException
     */
    public static void unzipZipInputStream(ZipInputStream zis,  String targetDir) throws IOException {
        //IF NULL TARGET DIR, LEAVE....
        if(targetDir==null){
            // The stream is closed without reading any entry.
            zis.close();
            return;
        }

        //ENSURE THE TARGET DIR To HAVE AN END SEPARATOR CHARACTER
        targetDir=addEndSep(targetDir);

        try {
                  // The trailing separator keeps a sibling such as "out2" from passing the prefix
                  // test for "out".
                  String basePath=new File(targetDir).getCanonicalPath()+File.separator;
                  ZipEntry ze;
                  while ((ze = zis.getNextEntry()) != null) {

                      long entrySize=ze.getSize();

                      String entryName = ze.getName();
                      // refuse entries that would end up outside the target dir
                      if(!new File(targetDir+entryName).getCanonicalPath().startsWith(basePath)){
                          throw new IOException("Entry is outside of the target dir :"+entryName);
                      }
                      if (ze.isDirectory()) {
                          //create dir
                          String dn=targetDir+entryName;
                          File f=null;
                          // mkdirs returns false when the directory already exists, so an existing
                          // directory is accepted.
                          boolean ok=(f=new File(dn)).mkdirs() || f.isDirectory();
                          if(!ok)throw new IOException("Could not create dir :"+f.getAbsolutePath());
                      } else {
                          //unzip the file to fullFilename

                          writeInputStreamToFile(zis,entrySize,targetDir+entryName);
                      }
                      
                      zis.closeEntry();
                  }
              }catch (IOException ioe){
                  throw ioe;
              }
              catch (Exception e) {
                  // Exceptions other than IOException are printed and stop the extraction, and the
                  // method still returns normally.
                  e.printStackTrace();
              }

        zis.close();
    }


    /**
     * get the string content from an (Character based, otherwise the String result will
     * be corrupted) inputstream
     * @param is the inputstream
     * @param closesIS if true, the specified inputstream will be closed, otherwise it won't
     * @return the string content of the stream
     * @throws IOException
     */
    public static String getStringContent (InputStream is,boolean closesIS) throws IOException{
        // Decoding happens once on the full byte array with the platform default charset, so
        // multi-byte characters split across chunks decode correctly.
        StringBuffer sb=new StringBuffer();


        byte[] bytesChunk = new byte[1024];
        int bytesRead=0;
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        while((bytesRead = is.read(bytesChunk,0,bytesChunk.length))!=-1){
            baos.write(bytesChunk,0,bytesRead);
        }
        sb.append(new String(baos.toByteArray()));

        if(closesIS)is.close();

        return sb.toString();
    }

    /**
     * writes a string to a file
     * @param in the String to write
     * @param fullFilename the filename where to write
     * @throws IOException
     */
    public static void writeStringToFile(String in,String fullFilename)throws IOException{
        FileOutputStream fos=new FileOutputStream(fullFilename);
        // Encoded with the platform default charset.
        fos.write(in.getBytes());
        fos.close();
    }


    /**
     * performs a file copy
     * @param sourceFile the file to copy
     * @param destDir the directory where the file is copied
     * @throws java.io.IOException
     */
    public static void copyFile(File sourceFile, File destDir) throws IOException {
        // Check to ensure that the destination is a directory.
        if (!destDir.isDirectory()) {
            throw new IOException("The specified destination is not a " +
                "directory.");
        }

        // Check to ensure that the file exists.
        if (!sourceFile.isFile()) {
            throw new IOException("The specified file to copy does not exist.");
        }

        // Construct the destination file name.
        File destFile = new File(destDir, sourceFile.getName());

        // Create streams for copying the file.
        BufferedInputStream input = new BufferedInputStream(new
            FileInputStream(sourceFile));
        // A file of the same name in destDir is overwritten.
        BufferedOutputStream output = new BufferedOutputStream(new
            FileOutputStream(destFile));

        // Create a buffer to hold the data as it is copied.
        byte[] buf = new byte[512];
        int size;

        // Copy the file until we reach the end.
        while ((size = input.read(buf)) != -1) {
            output.write(buf, 0, size);
        }

        // Close the stream objects.
        input.close();
        output.flush();
        output.close();

    }

    /**
     * recursive file copy
     * @param sourceDir the directory to copy
     * @param destDir the directory where the content is copied
     * @throws java.io.IOException
     */
    public static void copyRecursive(File sourceDir, File destDir) throws IOException{
        // listFiles returns null when sourceDir is not a readable directory, and then destDir is
        // not created.
        File[] files=sourceDir.listFiles();
        if(files==null)return;
        destDir.mkdirs();
        for(int i=0;i<files.length;i++){
            File f=files[i];
            if(f.isDirectory())
            {
                copyRecursive(f,new File(destDir,f.getName()));
            }
            else{
                // copyFile throws if destDir could not be created as a directory.
                copyFile(f,destDir);
            }
        }
    }



    /**
     * adds a separator at the end of path
     * @param path the path
     * @return the path ending with a separator
     */
    public static String addEndSep(String path){
        // Null is returned unchanged.
        if(path==null)return path;
        // Example on a "/" platform: "a/b" becomes "a/b/", and "a/b/" is left as is.
        if(!path.endsWith(File.separator))path+=File.separator;
        return path;
    }

    /**
     * return the default file separator
     * @return the default file separator
     */
    public static String SEP(){
        return File.separator;
    }


    /**
     * returns a filename without extension
     * @param file the filename
     * @return the filename without its extension
     */
    public static String getFilename(String file) {
        String result  = file;
        // Example: "archive.tar.gz" gives "archive.tar", ".bashrc" gives "", and null gives null.
        if(file!=null && file.lastIndexOf(".")>=0)result=file.substring(0,file.lastIndexOf("."));
        return result;
    }

    /**
     * returns an extension of that filename
     * @param file the filename
     * @return the extension, including the dot
     */
    public static String getExtension(String file) {
        String result  = file;
        // Example: "archive.tar.gz" gives ".gz", a name with no dot gives "", and null gives null.
        if(file!=null)result=file.lastIndexOf(".")<0 ? "" : file.substring(file.lastIndexOf("."));
        return result;
    }
}
