package com.velnodex.b.a;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The view of the browser's status data (com.velnodex.browser.p): a loading screen until closed,
 * an Alert with the response's status and message, or a prompt for user name and password. The
 * prompt's show(data) returns once the user has answered: OK gives them to the Browser library's
 * setAuthorization, Cancel or back cancels the load.
 */
public class StatusView implements com.velnodex.emulator.a.View {

  private com.velnodex.emulator.lcd.Lcd lcd;

  private Screen screen;

  /**
   * Set by the prompt's answer and never cleared here, so once one prompt is answered, later calls
   * do not wait.
   */
  private boolean answered;

  /** A field of the prompt; select edits it on an InputScreen. */
  class Field extends AbstractTextWidget {

    private String value = "";

    private boolean hidden;

    Field(boolean hidden) {
      super(new com.velnodex.browser.Text(" "), null);
      this.hidden = hidden;
    }

    /** The value, a password as stars; an empty one as a blank. */
    protected String getText() {
      // With value "abc", a hidden field shows "***". Any empty value shows as one blank.
      return value.length() == 0 ? " " : hidden ? "*".repeat(value.length()) : value;
    }

    public void select() {
      // Integer.MAX_VALUE puts no limit on the length.
      lcd.show(new InputScreen(hidden ? "Password" : "User name", value, Integer.MAX_VALUE, new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          // The command is the entered text, as InputScreen sends it on OK.
          value = e.getActionCommand();
          refreshText();
        }
      }));
    }
  }

  public StatusView(com.velnodex.emulator.lcd.Lcd lcd) {
    this.lcd = lcd;
  }

  /**
   * wait() needs this monitor. It is released while waiting, so answer's synchronized block can
   * run.
   */
  public synchronized void show(com.velnodex.emulator.a.ContentData data) throws InterruptedException {
    // data must be a com.velnodex.browser.p, or the cast throws.
    com.velnodex.browser.p status = (com.velnodex.browser.p) data;
    com.velnodex.browser.a.Response response = status.getResponse();
    // The loading screen returns at once; close() removes it.
    if (status.isLoading()) {
      screen = new Screen("Loading");
      screen.addLine(new com.velnodex.emulator.lcd.TextLine("Loading..."));
    } else if (status.isAuthorization()) {
      screen = new Screen("Authorization");
      screen.addLine(new com.velnodex.emulator.lcd.TextLine(response.getMessage()));
      Field user = new Field(false);
      Field password = new Field(true);
      screen.addLine(new com.velnodex.emulator.lcd.TextLine("User name:"));
      screen.add(user);
      screen.addLine(new com.velnodex.emulator.lcd.TextLine("Password:"));
      screen.add(password);
      screen.setKey(com.velnodex.emulator.lcd.Lcd.SOFT1, "OK", answer(user, password));
      screen.setKey(com.velnodex.emulator.lcd.Lcd.SOFT2, "Cancel", answer(null, null));
      screen.setKey(com.velnodex.emulator.lcd.Lcd.BACK, null, answer(null, null));
    } else if (response == null) {
      // With no response, the Alert has no header.
      screen = new Alert(null, new String[] {"Error"});
    } else {
      // The header shows the numeric status; lcd.lines fits the message to the display.
      screen = new Alert(new Header(new com.velnodex.browser.Text(String.valueOf(response.getStatus()))), lcd.lines("Error\n"
          + response.getMessage()));
    }
    lcd.show(screen);
    while (status.isAuthorization() && !answered) {
      // The loop rechecks answered after each wake-up, so spurious wake-ups are absorbed.
      wait();
    }
  }

  /** Gives the user name and password to the browser, or cancels the load when none. */
  private ActionListener answer(final Field user, final Field password) {
    return new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        com.velnodex.emulator.a.Executive executive = lcd.getExecutive();
        try {
          if (user == null) {
            executive.callLibrary("Browser", "cancel", new Object[0]);
          } else {
            // The user name goes with TRUE and the password with FALSE, in that order.
            executive.callLibrary("Browser", "setAuthorization", new Object[] {user.value, Boolean.TRUE});
            executive.callLibrary("Browser", "setAuthorization", new Object[] {password.value, Boolean.FALSE});
          }
        } catch (Exception ex) {
        }
        // Library failures are dropped, so the screen still closes and the waiting show is still
        // released.
        close();
        synchronized (StatusView.this) {
          answered = true;
          StatusView.this.notifyAll();
        }
      }
    };
  }

  public void close() {
    lcd.close(screen);
  }
}
