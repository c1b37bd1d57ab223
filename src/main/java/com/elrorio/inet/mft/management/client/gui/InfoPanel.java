/*
 * White StandardPanel with an etched border that shows labels. The convenience constructors first
 * run the no-argument constructor for this styling, then add either one name/value content label
 * or one bold header label; further labels can be appended through the add methods.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.BoldLabel;
import com.elrorio.util.gui.elements.ContentLabel;

import java.awt.Color;

public class InfoPanel extends StandardPanel {

    public InfoPanel() {
        setBackground(Color.WHITE);
        useEtchedBorder();
    }

    public InfoPanel(String fieldName, String fieldValue) {
        this();
        addContentLabel(fieldName, fieldValue);
    }

    public InfoPanel(String header) {
        this();
        addBoldLabel(header);
    }

    /**
     * Each call appends a new label, so repeated calls stack rows rather than replacing earlier
     * ones.
     */
    public void addContentLabel(String fieldName, String fieldValue) {
        addLabel(new ContentLabel(fieldName, fieldValue));
    }

    public void addBoldLabel(String str) {
        addLabel(new BoldLabel(str));
    }

}
