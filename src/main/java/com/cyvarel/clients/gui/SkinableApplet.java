/*
 * Applet base that shows status text in a read-only text pane on its layered pane and reports skin
 * loading progress there as a SkinListener. onInit creates the pane that setText needs, so it must
 * run first. initDialog adds a hidden DialogFrame on a lower layer. Message lookups go to the skin
 * field, which this class never assigns.
 */
package com.cyvarel.clients.gui;

import com.hw.client.gui.aa.AATextPane;
import com.hw.client.util.AbstractApplet;
import com.hw.client.util.Log;
import com.cyvarel.clients.AppletParams;

import java.awt.Font;

import javax.swing.JTextPane;

public class SkinableApplet extends AbstractApplet
    implements SkinListener,AppletParams {

    /**
     * Depth values for the layered pane, where higher values draw above lower ones; the text pane
     * added at 60 sits above the dialog and message layers.
     */
    public static final Integer LAYER_DIALOG = new Integer(10);
    public static final Integer LAYER_MESSAGE = new Integer(20);
    public static final Integer LAYER_1 = new Integer(1);
    public static final Integer LAYER_2 = new Integer(2);
    public static final Integer LAYER_3 = new Integer(3);
    

    // contains information required to play skinable applets
    protected Skin skin;

    //layer 10
    protected DialogFrame pnlDialog;
    
    //layer 60
    protected JTextPane txtApplet;


    public void onInit(){
        // Null layout means each child is placed only by its own bounds, so the text pane is given
        // the applet's bounds.
        getLayeredPane().setLayout(null);
        
        txtApplet = new AATextPane();
        txtApplet.setBounds(getBounds());
        txtApplet.setEditable(false);
        txtApplet.setFont(new Font("Dialog",Font.PLAIN,10));
        getLayeredPane().add(txtApplet,new Integer(60));
    }
    
    public void onDestroy(){
        close();
    }

    public void close(){
    }

    public Skin getSkin() {
        return skin;
    }

    public void setText(String text){
        setText(text,true);
    }

    public void setText(String text, boolean writeInConsole){
        if(writeInConsole) {
            Log.warn("SkinableApplet Text:"+text);
        }

        // A null text hides the pane instead of clearing it.
        if(text==null){
            txtApplet.setVisible(false);
            return;
        }

        txtApplet.setText(text);
        txtApplet.setVisible(true);
    }

    // implements SkinListener interface
    public void skinLoading(int progress){
        // Progress updates skip the log so each percentage step does not reach the console.
        setText("Loading images: " + progress+" %",false);
    }

    public void cursorPressed(String cname,double val) {
    }

    public void cursorDragged(String cname,double val) {
    }

    public void cursorReleased(String cname,double val) {
    }

    public String getMessage(int key){
        return skin.getMessage(key);
    }

    public String getMessage(String key){
        return skin.getMessage(key);
    }

    public DialogFrame getDialog(){
        return pnlDialog;
    }

    public void initDialog(){
        pnlDialog = new DialogFrame();
        pnlDialog.setVisible(false);
        // Added hidden on layer 10, below the text pane at 60.
        getLayeredPane().add(pnlDialog,LAYER_DIALOG);
    }
}
