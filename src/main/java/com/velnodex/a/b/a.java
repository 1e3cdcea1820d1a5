/*
 * Panel for entering or showing licence details. With used true it only shows centred labels with
 * the licensee's name and e-mail. Otherwise it builds a form with a title, an evaluation-only
 * checkbox and fields for name, e-mail and key. Listeners added through addChangeListener hear a
 * "trial" event when the checkbox changes and a "code" event on every edit of the key field. The
 * getters read the text fields directly.
 */
package com.velnodex.a.b;

import com.velnodex.a.a.g;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The implicit superclass constructor gives a bevel border with no title.
 */
public class a extends g
{
    public static final String
        LICENSEE_NAME_LABEL = "Name (Licenses purchased):",
        EMAIL_LABEL = "Your contact email address:",
        KEY_LABEL = "Your license key:";
    
    /**
     * The name and e-mail arguments reach only the labels of the used layout. The no-argument
     * constructor builds the form, where these defaults are not shown.
     */
    private static String defaultName, defaultEmail, defaultKey;
    
    private TextField nameField, emailField, keyField;
    /**
     * Changed only by the checkbox, so it stays false until that is ticked, and always in the used
     * layout.
     */
    private boolean trial;
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
    
    public a()
    {
        this("", defaultName, defaultEmail, false);
    }
    
    public a(String title, String name, String email, boolean used)
    {
        final Checkbox trialCheckbox = new Checkbox("Evaluation use only");
        
        nameField = new TextField();
        emailField = new TextField();
        keyField = new TextField();
        
        // In this layout the text fields are created but never added or filled.
        if (used)
        {
            setLayout(new GridLayout(0, 1));
            
            Label licensedTo = new Label("This software is licensed to", Label.CENTER);
            Label nameLabel = new Label(name, Label.CENTER);
            Label emailLabel = new Label(email, Label.CENTER);
            
            add(licensedTo);
            add(nameLabel);
            add(emailLabel);
        }
        else
        {
            setLayout(new GridBagLayout());
            
            // One constraints object is reused throughout. Each label takes one cell and each
            // REMAINDER component ends its row, which gives a label column and a field column.
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            
            add(new Label(title, Label.CENTER), gbc);
            
            gbc.gridwidth = 1;
            // An empty cell in the label column pushes the checkbox into the field column so it
            // lines up with the fields.
            add(new Label(), gbc);
            
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.VERTICAL;
            gbc.anchor = GridBagConstraints.WEST;
            add(trialCheckbox, gbc);
            
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridwidth = 1;
            add(new Label(LICENSEE_NAME_LABEL, Label.RIGHT), gbc);
            
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            add(nameField, gbc);
            
            gbc.gridwidth = 1;
            add(new Label(EMAIL_LABEL, Label.RIGHT), gbc);
            
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            add(emailField, gbc);
            
            gbc.gridwidth = 1;
            add(new Label(KEY_LABEL, Label.RIGHT), gbc);
            
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            // GridBagLayout uses the largest weight in a column, so this single setting lets the
            // whole field column take the extra width.
            gbc.weightx = 1.0f;
            add(keyField, gbc);
            
            trialCheckbox.addItemListener(new ItemListener()
                                          {
                                              public void itemStateChanged(ItemEvent evt)
                                              {
                                                  // Ticking the box disables every field, and
                                                  // unticking enables them again.
                                                  trial = (evt.getStateChange() == ItemEvent.SELECTED);
                                                  nameField.setEnabled(!trial);
                                                  emailField.setEnabled(!trial);
                                                  keyField.setEnabled(!trial);
                                                  // The two values always differ, so
                                                  // PropertyChangeSupport never suppresses this event.
                                                  changes.firePropertyChange("trial", new Boolean(trial), new Boolean(!trial));
                                              }
                                          });
            
            keyField.addTextListener(new TextListener()
                                     {
                                         public void textValueChanged(TextEvent evt)
                                         {
                                             // Null old and new values are always delivered. The
                                             // event carries no text, so listeners read getKey.
                                             changes.firePropertyChange("code", null, null);
                                         }
                                     });
        }
    }
    
    public void addChangeListener(PropertyChangeListener listener)
    {
        changes.addPropertyChangeListener(listener);
    }
    
    public void removeChangeListener(PropertyChangeListener listener)
    {
        changes.removePropertyChangeListener(listener);
    }
    
    /**
     * Attaches the listener to each child present at the time of the call. It does not attach it
     * to the panel itself or to children added later.
     */
    public void addMouseListener(MouseListener l)
    {
        Component[] comps = getComponents();
        
        for (int i = 0; i < comps.length; ++i)
        {
            comps[i].addMouseListener(l);
        }
    }
    
    /**
     * Overrides Component.getName to return the typed name. In the used layout it returns the
     * unfilled field's text, not the name shown in the label.
     */
    public String getName()
    {
        return nameField.getText();
    }
    
    public String getEmail()
    {
        return emailField.getText();
    }
    
    public String getKey()
    {
        return keyField.getText();
    }
    
    public boolean isTrial()
    {
        return trial;
    }
}
