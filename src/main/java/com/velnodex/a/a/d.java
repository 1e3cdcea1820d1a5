package com.velnodex.a.a;

import java.awt.Frame;
import java.awt.Label;

/*
 * Message box
 */
public class d
{
    /*
     * Shows a message in a modal dialog until it is dismissed.
     */
    public static void a(Frame parent, String title, String message, boolean centered)
    {
        // In MODE_DISMISS the only button disposes the box.
        e box = new e(parent, title, true, e.MODE_DISMISS);
        box.add(new Label(message));
        box.setCentered(centered);
        box.pack();
        // The box is modal, so this call blocks until it is dismissed.
        box.setVisible(true);
    }
}
