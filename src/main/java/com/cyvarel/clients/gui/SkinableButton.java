/*
 * Button that registers itself with its SkinablePanel under cname during construction.
 */
package com.cyvarel.clients.gui;

import com.hw.client.gui.aa.AAButton;

public class SkinableButton extends AAButton {

    protected String cname;

    protected SkinablePanel gui;

    public SkinableButton(SkinablePanel gui, String cname){
        super();
        this.gui = gui;
        this.cname = cname;
        gui.addComponent(cname,this);
    }
}
