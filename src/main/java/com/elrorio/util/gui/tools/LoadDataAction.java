package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

/**
 * Lets the user choose a file and hands its bytes to a holder; a file that cannot be read is
 * reported through the notification (with the error's message as argument).
 */
public class LoadDataAction extends AbstractAction {

    private final DataHolder holder;

    private final JFileChooser chooser;

    private final Notification notification;

    public LoadDataAction(EventContext context, String nameKey, DataHolder holder,
                          JFileChooser chooser, Notification notification) {
        super(new StringResource(context, nameKey).toString());
        Assert.notNull(holder);
        Assert.notNull(chooser);
        Assert.notNull(notification);
        this.holder = holder;
        this.chooser = chooser;
        this.notification = notification;
    }

    public void actionPerformed(ActionEvent event) {
        // With no component as the source, the chooser gets no parent.
        Component parent = event.getSource() instanceof Component ? (Component) event.getSource() : null;
        // Cancelling, or an error of the dialog, loads nothing.
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            // The whole file is read into memory at once.
            holder.setData(Files.readAllBytes(chooser.getSelectedFile().toPath()));
        } catch (IOException e) {
            // Some IOExceptions carry no message; the exception's own text is shown then.
            notification.show(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /**
     * Takes the data loaded.
     */
    public interface DataHolder {
        void setData(byte[] data);
    }
}
