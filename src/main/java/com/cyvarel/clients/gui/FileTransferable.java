package com.cyvarel.clients.gui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/** 
 * Implementation of the Transferable interface needed for drag sources
 * 
 *
 */
public class FileTransferable implements Transferable {

    private File file;

    /**
     * This list is static, built once and shared by every instance. It holds the file-list flavor
     * alone.
     */
    private static final ArrayList flavorList = buildFlavourList();

    /** Create a transferable object from a File */
    public FileTransferable(File file) {
        this.file = file;
    }

    /** Implementation of the Transferable interface*/
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        // Only the file-list flavor is served. Any other flavor throws, as the Transferable
        // contract expects.
        if(flavor.equals(DataFlavor.javaFileListFlavor)) {
            // return a list of one
            ArrayList fileList = new ArrayList();
            // A new list is built on each call, so a receiver changing it does not affect later
            // transfers.
            fileList.add(file);
            return fileList;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    /** Implementation of the Transferable interface. Return the data flavors in
     * an array
     */
    public DataFlavor[] getTransferDataFlavors() {
        // return an array of data flavurs
        return (DataFlavor[])
            flavorList.toArray(new DataFlavor[flavorList.size()]);
    }

    /** Implementation of the Transferable interface. Return true if the
     * specified data flavour is in the specified list
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // This stays consistent with getTransferData, since both accept only javaFileListFlavor.
        return flavorList.contains(flavor);
    }

    /** Build a list of data flavors acceptable by a File Transferable */
    private static ArrayList buildFlavourList() {
        ArrayList list = new ArrayList();
        list.add(DataFlavor.javaFileListFlavor);
        return list;
    }
    
}
