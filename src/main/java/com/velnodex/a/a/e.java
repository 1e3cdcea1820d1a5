/*
 * Builds a dialog whose body is a single-column bevelled panel and whose bottom row holds
 * OK/Cancel/Apply, OK/Cancel or Dismiss buttons, chosen by mode. Components passed to the
 * one-argument add go into that body. The nested handler turns button presses and the window's
 * close box into vetoable change events named after the button, and registered listeners may veto
 * them. OK and Cancel hide the dialog unless vetoed, Apply leaves it open, and Dismiss hides and
 * disposes it without firing anything. Each time the dialog is shown it is first moved to the
 * screen centre or beside its parent.
 */
package com.velnodex.a.a;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

/*
 * Dialog box
 */
public class e extends Dialog
{
    /**
     * Used for placing the dialog beside it and passed on when a veto message is reported.
     */
    private Frame parent;
    private Panel contentPanel;
    /**
     * Fired by the nested handler, which reads this field directly.
     */
    private VetoableChangeSupport changeSupport;
    /**
     * Fetched from the toolkit on the first show and reused after that.
     */
    private Dimension screenSize;
    /**
     * Chosen through setCentered and also passed along when a veto message is reported.
     */
    private boolean centered;

    /**
     * Created only in the two modes that have an OK button; in dismiss mode it stays null.
     */
    private Button okButton;

    public static final String APPLY = "Apply";
    public static final String CANCEL = "Cancel";
    public static final String OK = "OK";
    public static final String DISMISS = "Dismiss";

    /**
     * The constructor rejects any other value with IllegalArgumentException.
     */
    public static final int
        MODE_OK_CANCEL_APPLY = 0,
        MODE_DISMISS = 1,
        MODE_OK_CANCEL = 2;
    
    public e(Frame parent, String title, boolean modal)
    {
        this(parent, title, modal, MODE_OK_CANCEL_APPLY);
    }

    public e(Frame parent, String title, boolean modal, int mode)
    {
        super(parent, title, modal);
        
        this.parent = parent;
        
        // One handler serves as the window listener and as the action listener for every button.
        // The dialog is passed twice, as the event source and as the window to hide after OK or
        // Cancel.
        EventHandler handler = new EventHandler(this, this);
        addWindowListener(handler);

        changeSupport = new VetoableChangeSupport(this);
        
        // Has no title and a bevel border, and its single-column grid gives each added component a
        // full row.
        contentPanel = new g("", g.STYLE_BEVEL);
        contentPanel.setLayout(new GridLayout(0, 1));

        switch(mode)
        {
            case MODE_OK_CANCEL_APPLY:
            {
                // A one-row grid makes the buttons equal in width. The right-aligned flow panel
                // around it keeps the row at its preferred size against the right edge.
                Panel buttonPanel = new Panel(new GridLayout(1, 0, 5, 5));

                okButton = new Button(OK);
                Button cancel = new Button(CANCEL);
                Button apply = new Button(APPLY);

                okButton.addActionListener(handler);
                cancel.addActionListener(handler);
                apply.addActionListener(handler);

                buttonPanel.add(okButton);
                buttonPanel.add(cancel);
                buttonPanel.add(apply);

                Container southPanel = new Panel(new FlowLayout(FlowLayout.RIGHT));
                southPanel.add(buttonPanel);

                // The two-argument add is not overridden, so these calls reach the dialog's own
                // BorderLayout rather than the body panel.
                add(contentPanel, BorderLayout.CENTER);
                add(southPanel, BorderLayout.SOUTH);
                break;
            }
            case MODE_DISMISS:
            {
                Panel buttonPanel = new Panel(new GridLayout(1, 0, 5, 5));
                
                Button dismiss = new Button(DISMISS);
                
                dismiss.addActionListener(handler);
                
                buttonPanel.add(dismiss);
                
                Container southPanel = new Panel(new FlowLayout(FlowLayout.RIGHT));
                southPanel.add(buttonPanel);
                
                add(contentPanel, BorderLayout.CENTER);
                add(southPanel, BorderLayout.SOUTH);
                break;
            }
            case MODE_OK_CANCEL:
            {
                Panel buttonPanel = new Panel(new GridLayout(1, 0, 5, 5));

                okButton = new Button(OK);
                Button cancel = new Button(CANCEL);

                okButton.addActionListener(handler);
                cancel.addActionListener(handler);

                buttonPanel.add(okButton);
                buttonPanel.add(cancel);

                Panel southPanel = new Panel(new FlowLayout(FlowLayout.RIGHT));
                southPanel.add(buttonPanel);

                add(contentPanel, BorderLayout.CENTER);
                add(southPanel, BorderLayout.SOUTH);
                break;
            }
            default:
                // Thrown for any mode value other than the three constants.
                throw new IllegalArgumentException("Cannot create a YoDialog with specified mode");
        }        
    }
    
    public void setCentered(boolean centered)
    {
        this.centered = centered;
    }
    
    public void addVetoableChangeListener(VetoableChangeListener listener)
    {
        changeSupport.addVetoableChangeListener(listener);
    }
    
    public void removeVetoableChangeListener(VetoableChangeListener listener)
    {
        changeSupport.removeVetoableChangeListener(listener);
    }
    
    /**
     * Redirects plain adds into the body panel and returns the added component.
     */
    public Component add(Component component)
    {
        return contentPanel.add(component);
    }
    
    /**
     * Positioning happens only when showing, and before super.setVisible. It uses the current
     * bounds, so the dialog should already have its size.
     */
    public void setVisible(boolean visible)
    {
        if (visible)
        {
            int x = 0;
            int y = 0;
            
            if (screenSize == null) screenSize = getToolkit().getScreenSize();
            
            if (centered)
            {
                // Example: on a 1024x768 screen, a 200x100 dialog lands at x=412, y=334.
                x = (screenSize.width - getBounds().width) / 2;
                y = (screenSize.height - getBounds().height) / 2;
            }
            else
            {
                Rectangle dialogBounds = getBounds();

                parent.getLocation();

                Rectangle parentBounds = parent.getBounds();

                // A modal dialog sits 15 pixels down and right of the parent's corner, while a
                // modeless one sits flush against the parent's right edge.
                if (isModal())
                {
                    x = parentBounds.x + 15;
                    y = parentBounds.y + 15;
                }
                else
                {
                    // Example: parent at x=800, 200 wide, dialog 300 wide, screen 1024. This gives
                    // x=1000, which overflows, so x becomes max(0, 800-300) = 500, left of the
                    // parent.
                    x = parentBounds.x + parentBounds.width;
                    y = parentBounds.y;
                }

                // Check to see we don't draw on or below the screen border
                // If so, position dialog to the left/above the panel        
                if(x < 0) x = 0;
                else if(x + dialogBounds.width > screenSize.width) x = Math.max(0, parentBounds.x - dialogBounds.width);

                // If the dialog would run past the bottom, it is pushed up so its bottom edge
                // meets the screen's bottom. Example: screen 768, dialog 200 tall, y=700 becomes
                // 568.
                if(y < 0) y = 0;
                else if(y + dialogBounds.height > screenSize.height) y = screenSize.height - dialogBounds.height;
            }
            
            setLocation(x, y);
        }
            
        super.setVisible(visible);
    }
    
    /**
     * Call this only in the two OK modes, since okButton is unset in dismiss mode.
     */
    public void setOkEnabled(boolean enabled)
    {
        okButton.setEnabled(enabled);
    }
    
    /*
     * Handles dialog events and fires a vetoable change event,
     * named by the button's command string, when user actions
     * have completed.
     */
    
    static class EventHandler extends WindowAdapter implements ActionListener
    {
        /**
         * The dialog supplies the change support, parent and centred flag. The owner is the window
         * hidden after OK or Cancel.
         */
        private e dialog;
        private Dialog owner;

        EventHandler(e dialog, Dialog owner)
        {
            this.dialog = dialog;

            this.dialog = dialog;
            this.owner = owner;
        }

        /**
         * The close box behaves like Cancel in every mode, dismiss mode included: it fires CANCEL
         * and hides the dialog unless vetoed.
         */
        public void windowClosing(WindowEvent evt)
        {
            actionPerformed(new ActionEvent(this, 0, CANCEL));
        }

        /**
         * An unrecognised command sets no flag, so nothing is fired and nothing is hidden.
         */
        public void actionPerformed(ActionEvent evt)
        {
            // Determine action that was commited
            boolean apply = false, cancel = false, ok = false, close = false;

            if (evt.getActionCommand().equals(APPLY))
            {
                apply = true;
            }
            else if (evt.getActionCommand().equals(CANCEL))
            {
                cancel = true;
                close = true;
            }
            else if (evt.getActionCommand().equals(OK))
            {
                ok = true;
                close = true;
            }
            else if (evt.getActionCommand().equals(DISMISS))
            {
                // Dismiss leaves every flag false, so the block below fires no event.
                dialog.setVisible(false);
                dialog.dispose();
            }
            
            try
            {
                // Send any/none  of agreed action to listeners
                if (apply)
                {
                    // VetoableChangeSupport suppresses only equal, non-null old and new values, so
                    // events with null values are always delivered. The property name alone tells
                    // listeners which button was pressed.
                    dialog.changeSupport.fireVetoableChange(APPLY, null, null);
                }
                else if (ok)
                {
                    dialog.changeSupport.fireVetoableChange(OK, null, null);
                }
                else if (cancel)
                {
                    dialog.changeSupport.fireVetoableChange(CANCEL, null, null);
                }

                // Reached only when no listener vetoed. It always passes false, which goes through
                // this class's setVisible and skips positioning.
                if (close) owner.setVisible(!close);

            }
            catch (PropertyVetoException e)
            {
                // A veto skips the hide step, so the dialog stays open. The veto message goes to
                // d.a together with the parent and the centred flag.
                d.a(dialog.parent, "Error", e.getMessage(), dialog.centered);
            }
        }
    }
}
