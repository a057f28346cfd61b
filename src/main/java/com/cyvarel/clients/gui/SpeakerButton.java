/*
 * Volume button: a click shows a popup just below it with a vertical slider. The slider shares the
 * given model, so dragging it changes the volume directly. A listener on the model keeps the tool
 * tip current, whatever changes the value.
 */
package com.cyvarel.clients.gui;

import com.hw.client.gui.aa.AAButton;
import com.hw.client.util.GuiUtils;
import com.cyvarel.clients.VTUI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoundedRangeModel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Speaker volume button: a click opens a popup with a vertical slider bound to
 * the volume model (e.g. AudioModel's speaker volume model); the tool tip shows
 * the volume.
 */
public class SpeakerButton extends AAButton {

    private BoundedRangeModel model;

    private JPopupMenu popup;

    private JSlider slider;

    public SpeakerButton(BoundedRangeModel model) {
        super(GuiUtils.createImageIcon("/images/common/btn_speaker.png"));
        this.model = model;
        VTUI.setDefaultAttributes(this);
        // The slider is built on the same model rather than a copy, so no syncing is needed.
        slider = new JSlider(model);
        slider.setOrientation(JSlider.VERTICAL);
        slider.setOpaque(false);
        popup = new JPopupMenu();
        popup.add(slider);
        model.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateToolTip();
            }
        });
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                popup.show(SpeakerButton.this, 0, getHeight());
            }
        });
        updateToolTip();
    }

    private void updateToolTip() {
        // Shows the model's raw value followed by "%", with no scaling to the model's range.
        setToolTipText("Volume " + model.getValue() + " %");
    }
}
