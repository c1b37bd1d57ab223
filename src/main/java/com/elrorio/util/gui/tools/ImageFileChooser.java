package com.elrorio.util.gui.tools;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

/**
 * A file chooser for the pictures that the JDK can read.
 */
public class ImageFileChooser extends JFileChooser {

    public ImageFileChooser(String title) {
        setDialogTitle(title);
        setFileSelectionMode(FILES_ONLY);
        // The suffixes come from the image readers present at run time.
        setFileFilter(new SimpleFileFilter(title, ImageIO.getReaderFileSuffixes()));
    }
}
