package com.velnodex.wap.wmlscript.lib;

import com.velnodex.emulator.a.InvalidArgumentException;
import com.velnodex.emulator.lcd.Lcd;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Script library "Dialogs": asks on the LCD ("lcd" device) of the executive whose script runs on
 * this thread; the script waits for the answer. A null argument is an invalid one and throws InvalidArgumentException.
 */
public class Lib5 extends com.velnodex.emulator.a.Library {

    public Lib5() {
        super("Dialogs");
    }

    // the answer is the text of the input, shown with the default one; select edits it
    public String _prompt(final String message, String defaultInput) throws Exception {
        // screen() checks message and defaultInput for null before anything is shown.
        com.velnodex.b.a.Screen screen = screen(message, defaultInput);
        com.velnodex.b.a.AbstractTextWidget input = new com.velnodex.b.a.AbstractTextWidget(
            new com.velnodex.browser.Text(defaultInput), null) {
            protected String getText() {
                return getContent();
            }

            // Select opens an InputScreen on the Lcd two parents up, with Integer.MAX_VALUE as its
            // limit. Its action replaces the content with the entered text.
            public void select() {
                ((Lcd) getParent().getParent()).show(new com.velnodex.b.a.InputScreen(message, getContent(), Integer.MAX_VALUE,
                    e -> setContent(new com.velnodex.browser.Text(e.getActionCommand()))));
            }
        };
        input.setHighlighted(true);
        screen.add(input);
        // SOFT2 gets no label and the answer itself is ignored. OK or back ends the dialog, and
        // either way the current content is returned.
        ask(screen, "OK", "", null, "");
        return input.getContent();
    }

    // the first soft key answers true, the second and back false
    public Boolean _confirm(String message, String ok, String cancel) throws Exception {
        return (Boolean) ask(screen(message, ok, cancel), ok, Boolean.TRUE, cancel, Boolean.FALSE);
    }

    // ends with OK, back or the alert's timer
    public String _alert(String message) throws Exception {
        given(message);
        ask(new com.velnodex.b.a.Alert(null, lcd().lines(message)), "OK", "", null, "");
        return "";
    }

    /** A screen with the message; the other arguments are checked with it. */
    private static com.velnodex.b.a.Screen screen(String message, String... others) throws InvalidArgumentException {
        // others is checked before message, so any null throws before a screen is built.
        given(others);
        given(message);
        com.velnodex.b.a.Screen screen = new com.velnodex.b.a.Screen("Dialogs");
        String[] lines = lcd().lines(message);
        for (int n = 0; n < lines.length; n++) {
            screen.addLine(new com.velnodex.emulator.lcd.TextLine(lines[n]));
        }
        return screen;
    }

    /** Shows the screen until one of its keys answers; returns the answer. */
    private static Object ask(com.velnodex.b.a.Screen screen, String ok, final Object yes, String cancel, final Object no)
        throws InterruptedException {
        // With capacity one, offer drops later answers without blocking once one is queued, so
        // repeated key presses cannot stall the key handler.
        final BlockingQueue answer = new ArrayBlockingQueue(1);
        screen.setKey(Lcd.SOFT1, ok, e -> answer.offer(yes));
        screen.setKey(Lcd.SOFT2, cancel, e -> answer.offer(no));
        screen.setKey(Lcd.BACK, null, e -> answer.offer(no));
        Lcd lcd = lcd();
        lcd.show(screen);
        try {
            // take blocks the script thread until a key answers. close is in finally, so the
            // screen is removed even on an interrupt.
            return answer.take();
        } finally {
            lcd.close(screen);
        }
    }

    private static Lcd lcd() {
        // The "lcd" device must be an Lcd, or the cast fails.
        return (Lcd) com.velnodex.wap.wmlscript.vm.WmlScriptContentHandler.executive().getDevice("lcd");
    }

    private static void given(String... values) throws InvalidArgumentException {
        for (int n = 0; n < values.length; n++) {
            if (values[n] == null) {
                throw new InvalidArgumentException("");
            }
        }
    }
}
