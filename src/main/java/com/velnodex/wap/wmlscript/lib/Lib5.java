package com.velnodex.wap.wmlscript.lib;

import com.velnodex.emulator.a.p;
import com.velnodex.emulator.lcd.l;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Script library "Dialogs": asks on the LCD ("lcd" device) of the executive whose script runs on
 * this thread; the script waits for the answer. A null argument is an invalid one and throws p.
 */
public class Lib5 extends com.velnodex.emulator.a.e {

    public Lib5() {
        super("Dialogs");
    }

    // the answer is the text of the input, shown with the default one; select edits it
    public String _prompt(final String message, String defaultInput) throws Exception {
        com.velnodex.b.a.h screen = screen(message, defaultInput);
        com.velnodex.b.a.AbstractTextWidget input = new com.velnodex.b.a.AbstractTextWidget(
            new com.velnodex.browser.n(defaultInput), null) {
            protected String getText() {
                return af();
            }

            public void select() {
                ((l) m().m()).show(new com.velnodex.b.a.InputScreen(message, af(), Integer.MAX_VALUE,
                    e -> do__5(new com.velnodex.browser.n(e.getActionCommand()))));
            }
        };
        input.setHighlighted(true);
        screen.byte__2(input);
        ask(screen, "OK", "", null, "");
        return input.af();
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
    private static com.velnodex.b.a.h screen(String message, String... others) throws p {
        given(others);
        given(message);
        com.velnodex.b.a.h screen = new com.velnodex.b.a.h("Dialogs");
        String[] lines = lcd().lines(message);
        for (int n = 0; n < lines.length; n++) {
            screen.a(new com.velnodex.emulator.lcd.h(lines[n]));
        }
        return screen;
    }

    /** Shows the screen until one of its keys answers; returns the answer. */
    private static Object ask(com.velnodex.b.a.h screen, String ok, final Object yes, String cancel, final Object no)
        throws InterruptedException {
        final BlockingQueue answer = new ArrayBlockingQueue(1);
        screen.setKey(l.SOFT1, ok, e -> answer.offer(yes));
        screen.setKey(l.SOFT2, cancel, e -> answer.offer(no));
        screen.setKey(l.BACK, null, e -> answer.offer(no));
        l lcd = lcd();
        lcd.show(screen);
        try {
            return answer.take();
        } finally {
            lcd.close(screen);
        }
    }

    private static l lcd() {
        return (l) com.velnodex.wap.wmlscript.vm.WmlScriptContentHandler.executive().do_("lcd");
    }

    private static void given(String... values) throws p {
        for (int n = 0; n < values.length; n++) {
            if (values[n] == null) {
                throw new p("");
            }
        }
    }
}
