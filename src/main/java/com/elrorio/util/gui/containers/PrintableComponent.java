/*
 * Prints one Swing component as a single page. The component is moved to the printable area and
 * shrunk evenly when it is wider than that area. The static print shows the print dialog and
 * prints only when the user confirms it.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.Assert;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JComponent;

/**
 * Prints a component on one page, shrunk to the page's width when it is wider.
 */
public class PrintableComponent implements Printable {

    private final JComponent component;

    public PrintableComponent(JComponent component) {
        Assert.notNull(component);
        this.component = component;
    }

    public static void print(JComponent component) throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new PrintableComponent(component));
        if (job.printDialog()) {
            job.print();
        }
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        // Only page 0 exists, so any later index ends the job.
        if (pageIndex > 0) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics;
        // The origin moves to the printable area before scaling, so the margins stay unscaled.
        g.translate(format.getImageableX(), format.getImageableY());
        double width = component.getWidth();
        if (width > format.getImageableWidth()) {
            // Example: a component 800 wide on a 400-wide printable area gives a scale of 0.5,
            // applied to both axes to keep its proportions.
            double scale = format.getImageableWidth() / width;
            g.scale(scale, scale);
        }
        component.printAll(g);
        return PAGE_EXISTS;
    }
}
