package com.velnodex.b.a;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The view of the browser's status data (com.velnodex.browser.p): a loading screen until closed,
 * an Alert with the response's status and message, or a prompt for user name and password. The
 * prompt's a(d) returns once the user has answered: OK gives them to the Browser library's
 * setAuthorization, Cancel or back cancels the load.
 */
public class StatusView implements com.velnodex.emulator.a.n {

  private com.velnodex.emulator.lcd.l lcd;

  private h screen;

  private boolean answered;

  /** A field of the prompt; select edits it on an InputScreen. */
  class Field extends AbstractTextWidget {

    private String value = "";

    private boolean hidden;

    Field(boolean hidden) {
      super(new com.velnodex.browser.n(" "), null);
      this.hidden = hidden;
    }

    /** The value, a password as stars; an empty one as a blank. */
    protected String getText() {
      return value.length() == 0 ? " " : hidden ? "*".repeat(value.length()) : value;
    }

    public void select() {
      lcd.show(new InputScreen(hidden ? "Password" : "User name", value, Integer.MAX_VALUE, new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          value = e.getActionCommand();
          refreshText();
        }
      }));
    }
  }

  public StatusView(com.velnodex.emulator.lcd.l lcd) {
    this.lcd = lcd;
  }

  public synchronized void a(com.velnodex.emulator.a.d data) throws InterruptedException {
    com.velnodex.browser.p status = (com.velnodex.browser.p) data;
    com.velnodex.browser.a.g response = status.a();
    if (status.isLoading()) {
      screen = new h("Loading");
      screen.a(new com.velnodex.emulator.lcd.h("Loading..."));
    } else if (status.isAuthorization()) {
      screen = new h("Authorization");
      screen.a(new com.velnodex.emulator.lcd.h(response.for_()));
      Field user = new Field(false);
      Field password = new Field(true);
      screen.a(new com.velnodex.emulator.lcd.h("User name:"));
      screen.byte__2(user);
      screen.a(new com.velnodex.emulator.lcd.h("Password:"));
      screen.byte__2(password);
      screen.setKey(com.velnodex.emulator.lcd.l.SOFT1, "OK", answer(user, password));
      screen.setKey(com.velnodex.emulator.lcd.l.SOFT2, "Cancel", answer(null, null));
      screen.setKey(com.velnodex.emulator.lcd.l.BACK, null, answer(null, null));
    } else if (response == null) {
      screen = new Alert(null, new String[] {"Error"});
    } else {
      screen = new Alert(new g(new com.velnodex.browser.n(String.valueOf(response.if__2()))), lcd.lines("Error\n"
          + response.for_()));
    }
    lcd.show(screen);
    while (status.isAuthorization() && !answered) {
      wait();
    }
  }

  /** Gives the user name and password to the browser, or cancels the load when none. */
  private ActionListener answer(final Field user, final Field password) {
    return new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        com.velnodex.emulator.a.l executive = lcd.getExecutive();
        try {
          if (user == null) {
            executive.a("Browser", "cancel", new Object[0]);
          } else {
            executive.a("Browser", "setAuthorization", new Object[] {user.value, Boolean.TRUE});
            executive.a("Browser", "setAuthorization", new Object[] {password.value, Boolean.FALSE});
          }
        } catch (Exception ex) {
        }
        a();
        synchronized (StatusView.this) {
          answered = true;
          StatusView.this.notifyAll();
        }
      }
    };
  }

  public void a() {
    lcd.close(screen);
  }
}
