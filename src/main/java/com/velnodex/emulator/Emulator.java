package com.velnodex.emulator;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Properties;

/**
 * The main class: the executive from the settings, the LCD in the phone window, the licence
 * dialog, the plug-ins and the URL given.
 */
public class Emulator {

  public static void main(String[] args) throws Exception {
    // The executive and its devices exist before the window, and the window before the licence
    // dialog.
    com.velnodex.emulator.a.Executive executive = create(com.velnodex.a.Util.loadProperties("emulator.properties", null));
    // The cast fails unless the "lcd" device is an Lcd, which create always adds.
    Frame frame = window(executive, (com.velnodex.emulator.lcd.Lcd) executive.getDevice("lcd"));
    // The dialog is modal and blocks until OK passes the check or Cancel exits, so plug-ins and
    // the first URL start only after a passed check.
    licence(frame);
    frame.setVisible(true);
    start(executive, args);
  }

  /** The executive with its named objects and the "lcd" device. */
  static com.velnodex.emulator.a.Executive create(Properties settings) {
    com.velnodex.emulator.a.Executive executive = new com.velnodex.emulator.a.Executive(settings);
    executive.putObject("fetcher", new com.velnodex.browser.a.Fetcher());
    // Boolean.valueOf is true only for "true" in any case; a missing setting gives false.
    executive.putObject("cacheEnabled", Boolean.valueOf(settings.getProperty("cacheEnabled")));
    // Null when the setting is missing.
    executive.putObject("phoneNumber", settings.getProperty("phoneNumber"));
    executive.addDevice("lcd", new com.velnodex.emulator.lcd.Lcd(executive));
    return executive;
  }

  /** Runs the plug-ins the "plugins" setting names, then goes to the URL given first. */
  static void start(com.velnodex.emulator.a.Executive executive, String[] args) throws Exception {
    // Plug-ins start in the order listed, before the URL; each needs a public no-argument
    // constructor.
    String[] plugins = com.velnodex.a.Util.split(executive.getSetting("plugins"), ", ");
    for (int n = 0; n < plugins.length; n++) {
      ((com.velnodex.emulator.a.Plugin) Class.forName(plugins[n]).newInstance()).start(executive);
    }
    if (args.length > 0) {
      // Only the first argument is used; it is the one argument passed to Browser.go.
      executive.callLibrary("Browser", "go", new Object[] {args[0]});
    }
  }

  /** The phone window: the LCD and its keys; closing it ends the program. */
  static Frame window(final com.velnodex.emulator.a.Executive executive, final com.velnodex.emulator.lcd.Lcd lcd) {
    Frame frame = new Frame("Phone");
    frame.add(lcd.getComponent(), BorderLayout.CENTER);
    Panel keys = new Panel(new GridLayout(2, 3));
    String[] labels = {"Soft 1", "Up", "Soft 2", "Back", "Down", "Select"};
    final int[] codes = {com.velnodex.emulator.lcd.Lcd.SOFT1, com.velnodex.emulator.lcd.Lcd.UP,
        com.velnodex.emulator.lcd.Lcd.SOFT2, com.velnodex.emulator.lcd.Lcd.BACK, com.velnodex.emulator.lcd.Lcd.DOWN,
        com.velnodex.emulator.lcd.Lcd.SELECT};
    for (int n = 0; n < labels.length; n++) {
      // Copied into a final local so that each button's listener keeps its own key code.
      final int code = codes[n];
      Button button = new Button(labels[n]);
      button.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          lcd.key(code);
          // Focus goes back to the LCD so that keyboard keys keep working after a button click.
          lcd.getComponent().requestFocus();
        }
      });
      keys.add(button);
    }
    frame.add(keys, BorderLayout.SOUTH);
    frame.addWindowListener(new WindowAdapter() {

      public void windowClosing(WindowEvent e) {
        // Components are destroyed before the exit.
        executive.destroy();
        System.exit(0);
      }
    });
    frame.pack();
    return frame;
  }

  /** The licence dialog: OK goes on with a good key or for evaluation use; Cancel ends the program. */
  static void licence(Frame frame) {
    final com.velnodex.a.b.a panel = new com.velnodex.a.b.a();
    com.velnodex.a.a.e dialog = new com.velnodex.a.a.e(frame, "Licence", true, com.velnodex.a.a.e.MODE_OK_CANCEL);
    dialog.add(panel);
    dialog.addVetoableChangeListener(new VetoableChangeListener() {

      public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
        // Cancel exits at once, so its event is never checked.
        if (com.velnodex.a.a.e.CANCEL.equals(evt.getPropertyName())) {
          System.exit(0);
        }
        check(evt, panel.isTrial(), panel.getKey(), panel.getName(), panel.getEmail());
      }
    });
    dialog.setCentered(true);
    dialog.pack();
    dialog.setVisible(true);
  }

  /** Vetoes the event unless for evaluation use or the key is good for the name and e-mail. */
  static void check(PropertyChangeEvent evt, boolean trial, String key, String name, String email)
      throws PropertyVetoException {
    // With evaluation use, no key is checked at all.
    if (!trial) {
      try {
        new com.velnodex.a.b.b(key, name, email);
      } catch (Exception e) {
        // The key's failure message becomes the veto's message.
        throw new PropertyVetoException(e.getMessage(), evt);
      }
    }
  }
}
