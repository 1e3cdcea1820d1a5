package com.velnodex.b.a;

import com.velnodex.browser.Browser;
import com.velnodex.browser.BrowserActionListener;
import com.velnodex.browser.LibraryActionListener;
import com.velnodex.browser.WmlDeck;
import com.velnodex.browser.Text;
import com.velnodex.wap.core.WbxmlNode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The LCD's view of a WML deck's card: its title, the paragraphs' text in lines, links, inputs
 * and selects as items, and the do elements of the card and the template on the soft keys (the
 * third and later as items). Back goes to the previous card.
 */
public class CardView implements com.velnodex.emulator.a.View {

  private com.velnodex.emulator.lcd.Lcd lcd;

  private com.velnodex.emulator.a.Executive executive;

  /**
   * One screen per view, rebuilt in place by build().
   */
  private Screen screen = new Screen("card");

  private WmlDeck deck;

  private Browser browser;

  /** Whether the card is being entered: its inputs take their value attribute. */
  private boolean entering;

  /** The card's inputs, which a go checks. */
  private Vector inputs = new Vector();

  /** The do elements, and their names. */
  private Vector dos = new Vector();

  private Vector names = new Vector();

  /** Paragraph text not yet in lines. */
  private StringBuffer text = new StringBuffer();

  public CardView(com.velnodex.emulator.lcd.Lcd lcd) {
    this.lcd = lcd;
    executive = lcd.getExecutive();
    // Scroller registers itself as the screen's layout and binds up and down, so it needs no
    // field.
    new Scroller(screen);
  }

  public void show(com.velnodex.emulator.a.ContentData data) {
    deck = (WmlDeck) data;
    browser = deck.getBrowser();
    // Set only during the first build, so value attributes seed variables on entry and not on
    // later rebuilds.
    entering = true;
    build();
    entering = false;
    lcd.show(screen);
  }

  public void close() {
    lcd.close(screen);
  }

  /** Builds the screen from the card and the variables; the highlight stays on its item. */
  void build() {
    synchronized (lcd) {
      // at counts only selectable children. Example: line, item, line, highlighted item gives at =
      // 1.
      int at = -1;
      int s = 0;
      for (int k = 0; k < screen.getChildCount(); k++) {
        if (screen.getChild(k).isSelectable() && screen.getChild(k).isHighlighted()) {
          at = s;
        }
        s += screen.getChild(k).isSelectable() ? 1 : 0;
      }
      // Everything is cleared first, so repeated builds do not duplicate widgets, inputs or do
      // elements.
      screen.removeAll();
      inputs.removeAllElements();
      dos.removeAllElements();
      names.removeAllElements();
      WbxmlNode card = deck.getCard();
      String title = deck.attr(card, "title");
      if (title != null) {
        com.velnodex.emulator.lcd.TextLine line = new com.velnodex.emulator.lcd.TextLine(title);
        line.setAlign(com.velnodex.emulator.lcd.Widget.CENTER);
        screen.addLine(line);
      }
      WbxmlNode[] nodes = card.getChildren();
      for (int k = 0; k < nodes.length; k++) {
        // Each paragraph's pending text is flushed at its end, so paragraphs do not run together.
        if (WmlDeck.is(nodes[k], "p")) {
          inline(nodes[k]);
          flush();
        } else if (WmlDeck.is(nodes[k], "do")) {
          addDo(nodes[k]);
        }
      }
      // Template do elements come after the card's. addDo skips names already taken, so the card's
      // do wins over a template do of the same name.
      nodes = deck.getTemplate() == null ? new WbxmlNode[0] : deck.getTemplate().getChildren();
      for (int k = 0; k < nodes.length; k++) {
        if (WmlDeck.is(nodes[k], "do")) {
          addDo(nodes[k]);
        }
      }
      // key++ relies on SOFT2 numbering after SOFT1; the first two dos with a task take them, and
      // later ones become items.
      int key = com.velnodex.emulator.lcd.Lcd.SOFT1;
      for (int k = 0; k < dos.size(); k++) {
        WbxmlNode node = (WbxmlNode) dos.elementAt(k);
        ActionListener task = task(node);
        String label = deck.attr(node, "label");
        // The label falls back to the name (else type), then to "OK".
        label = label != null ? label : names.elementAt(k) != null ? (String) names.elementAt(k) : "OK";
        // A do without a go, prev or refresh takes no key and no item, so later dos move up.
        if (task == null) {
          continue;
        } else if (key <= com.velnodex.emulator.lcd.Lcd.SOFT2) {
          screen.setKey(key++, label, task);
        } else {
          screen.add(new Item(new Text(label), task, true));
        }
      }
      // BACK always goes to the previous card, whatever the dos bind.
      screen.setKey(com.velnodex.emulator.lcd.Lcd.BACK, null, new LibraryActionListener(executive, "Browser", "prev",
          new Object[0]));
      s = 0;
      for (int k = 0; k < screen.getChildCount(); k++) {
        // The highlight returns to the selectable at the same position; with fewer selectables
        // than before, none is highlighted.
        if (screen.getChild(k).isSelectable() && s++ == at) {
          screen.getChild(k).setHighlighted(true);
        }
      }
    }
  }

  /** Adds a do unless one of its name (else type) is there. */
  private void addDo(WbxmlNode node) {
    String name = deck.attr(node, "name");
    name = name != null ? name : deck.attr(node, "type");
    // Vector.contains handles null, so only one do with neither name nor type is kept.
    if (!names.contains(name)) {
      names.addElement(name);
      dos.addElement(node);
    }
  }

  /** Adds the widgets of a paragraph's content. */
  private void inline(WbxmlNode node) {
    WbxmlNode[] nodes = node.getChildren();
    for (int k = 0; k < nodes.length; k++) {
      WbxmlNode child = nodes[k];
      if (child.getTokenType() == 255) {
        // Text gathers across nested elements until a br, a widget or the paragraph's end flushes
        // it.
        text.append(deck.text(child.getSegment(255)));
      } else if (WmlDeck.is(child, "do")) {
        addDo(child);
      } else if (WmlDeck.is(child, "br")) {
        flush();
      } else if (WmlDeck.is(child, "a") || WmlDeck.is(child, "anchor")) {
        flush();
        // An a goes by its own href; an anchor uses the task inside it.
        screen.add(new Item(new Text(deck.content(child).trim()), WmlDeck.is(child, "a") ? go(child) : task(child), true));
      } else if (WmlDeck.is(child, "input")) {
        flush();
        input(child);
      } else if (WmlDeck.is(child, "select")) {
        flush();
        select(child);
      } else {
        // Other elements are walked for their content, which stays inline.
        inline(child);
      }
    }
  }

  /** Adds the pending text as lines that fit the LCD. */
  private void flush() {
    String[] lines = lcd.lines(text.toString().trim());
    // The buffer is emptied so the next run starts fresh.
    text.setLength(0);
    for (int k = 0; k < lines.length; k++) {
      screen.addLine(new com.velnodex.emulator.lcd.TextLine(lines[k]));
    }
  }

  /** The action of the task (go, prev or refresh) in the element, or null for noop or none. */
  private ActionListener task(WbxmlNode node) {
    WbxmlNode[] nodes = node.getChildren();
    // The first go, prev or refresh child wins; later ones are ignored.
    for (int k = 0; k < nodes.length; k++) {
      if (WmlDeck.is(nodes[k], "go")) {
        return go(nodes[k]);
      } else if (WmlDeck.is(nodes[k], "prev") || WmlDeck.is(nodes[k], "refresh")) {
        return new BrowserActionListener(executive, WmlDeck.is(nodes[k], "prev") ? Browser.PREV : Browser.REFRESH,
            fields(nodes[k], "setvar"), deck.getResponse(), null, "get", false, null, null);
      }
    }
    return null;
  }

  /** The go of a go or an a element; it goes only when each input is filled or may be empty. */
  private ActionListener go(WbxmlNode node) {
    String method = deck.attr(node, "method");
    // The method defaults to "get"; the referer is sent only for exactly "true".
    final ActionListener go = new BrowserActionListener(executive, Browser.GO, fields(node, "setvar"), deck.getResponse(), new Text(
        deck.attr(node, "href")), method == null ? "get" : method, "true".equals(deck.attr(node, "sendreferer")),
        fields(node, "postfield"), null);
    return new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        // Inputs are checked at click time, so values entered after the build count.
        for (int k = 0; k < inputs.size(); k++) {
          WbxmlNode input = (WbxmlNode) inputs.elementAt(k);
          if (browser.getVar(deck.attr(input, "name")).length() == 0 && !"true".equals(deck.attr(input, "emptyok"))) {
            // The alert sends itself BACK after 3000 ms.
            lcd.show(new Alert(null, new String[] {"Input", "required"}));
            return;
          }
        }
        go.actionPerformed(e);
      }
    };
  }

  /** The names and values of the element's setvar or postfield elements. */
  private Hashtable fields(WbxmlNode node, String element) {
    Hashtable fields = new Hashtable();
    WbxmlNode[] nodes = node.getChildren();
    for (int k = 0; k < nodes.length; k++) {
      if (WmlDeck.is(nodes[k], element)) {
        String value = deck.attr(nodes[k], "value");
        // A missing value becomes ""; a repeated name replaces the earlier value.
        fields.put(new Text(deck.attr(nodes[k], "name")), new Text(value == null ? "" : value));
      }
    }
    return fields;
  }

  /** Adds an input: its variable's value; select edits it on an InputScreen. */
  private void input(final WbxmlNode node) {
    final String name = deck.attr(node, "name");
    // An input without a name shows nothing and is never checked.
    if (name == null) {
      return;
    }
    String value = deck.attr(node, "value");
    // The value attribute only fills a variable that is still empty.
    if (entering && browser.getVar(name).length() == 0 && value != null) {
      browser.setVar(name, value);
    }
    inputs.addElement(node);
    screen.add(new AbstractTextWidget(new Text(browser.getVar(name)), new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        String max = deck.attr(node, "maxlength");
        // Without maxlength there is no limit; a maxlength that is not a number throws
        // NumberFormatException when the item is selected.
        lcd.show(new InputScreen(name, browser.getVar(name), max == null ? Integer.MAX_VALUE : Integer.parseInt(max.trim()),
            done -> {
              browser.setVar(name, done.getActionCommand());
              // Rebuilding shows the new value and keeps the highlight on this input.
              build();
            }));
      }
    }) {

      protected String getText() {
        // The variable is read live, so a refresh shows its current value.
        return browser.getVar(name);
      }
    });
  }

  /** Adds a select: the option its variable names (else its value attribute, else the first). */
  private void select(WbxmlNode node) {
    String name = deck.attr(node, "name");
    // A select without a name uses the variable "".
    final String var = name == null ? "" : name;
    final Vector options = new Vector();
    options(node, options);
    // A select with no options adds nothing.
    if (options.isEmpty()) {
      return;
    }
    int at = index(options, browser.getVar(var));
    // The variable's match comes first, then the value attribute's, then the first option.
    // Example: no match on either gives max(0, -1) = 0.
    final int picked = at >= 0 ? at : Math.max(0, index(options, deck.attr(node, "value")));
    final WbxmlNode option = (WbxmlNode) options.elementAt(picked);
    // Each build sets the variable to the picked option's value.
    browser.setVar(var, deck.attr(option, "value"));
    screen.add(new AbstractTextWidget(new Text(deck.content(option).trim()), new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        list(var, options, picked);
      }
    }) {

      protected String getText() {
        // The label stays that of the option picked at build time; only a rebuild changes it.
        return deck.content(option).trim();
      }
    });
  }

  /**
   * Options inside optgroups are flattened in document order.
   */
  private static void options(WbxmlNode node, Vector options) {
    WbxmlNode[] nodes = node.getChildren();
    for (int k = 0; k < nodes.length; k++) {
      if (WmlDeck.is(nodes[k], "option")) {
        options.addElement(nodes[k]);
      } else if (WmlDeck.is(nodes[k], "optgroup")) {
        options(nodes[k], options);
      }
    }
  }

  private int index(Vector options, String value) {
    // A null value matches no option.
    for (int k = 0; value != null && k < options.size(); k++) {
      if (value.equals(deck.attr((WbxmlNode) options.elementAt(k), "value"))) {
        return k;
      }
    }
    return -1;
  }

  /** Shows the options; the one picked sets the variable and goes to its onpick, if any. */
  private void list(final String var, Vector options, int picked) {
    final Screen list = new Screen("select");
    new Scroller(list);
    for (int k = 0; k < options.size(); k++) {
      final WbxmlNode option = (WbxmlNode) options.elementAt(k);
      Item item = new Item(new Text(deck.content(option).trim()), new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          // The list closes before the variable is set and onpick runs.
          lcd.close(list);
          browser.setVar(var, deck.attr(option, "value"));
          String onpick = deck.attr(option, "onpick");
          if (onpick != null) {
            // onpick navigates instead of rebuilding the card.
            new BrowserActionListener(executive, deck.getResponse(), new Text(onpick), null).actionPerformed(e);
          } else {
            build();
          }
        }
      }, true);
      // The current pick starts highlighted.
      item.setHighlighted(k == picked);
      list.add(item);
    }
    lcd.show(list);
  }

  /**
   * Stacks the screen's widgets from the top, scrolled a line by up and down (those the LCD does
   * not take to move the highlight), and as far as a newly highlighted widget needs to show.
   */
  static class Scroller implements com.velnodex.emulator.lcd.WidgetLayout {

    /**
     * How many pixels the content is scrolled up, kept within range by layoutContainer.
     */
    private int shift;

    private com.velnodex.emulator.lcd.Widget shown;

    Scroller(Screen screen) {
      screen.setLayout(this);
      // Up and down move by one font line; the limits are applied at the next layout.
      screen.setKey(com.velnodex.emulator.lcd.Lcd.UP, null, e -> shift -= screen.getFont().getMaxHeight());
      screen.setKey(com.velnodex.emulator.lcd.Lcd.DOWN, null, e -> shift += screen.getFont().getMaxHeight());
    }

    public Dimension preferredLayoutSize(com.velnodex.emulator.lcd.WidgetPanel container) {
      // The preferred size is the container's current size, so the screen never asks to grow.
      return container.getSize();
    }

    public void layoutContainer(com.velnodex.emulator.lcd.WidgetPanel container) {
      int top = 0;
      for (int k = 0; k < container.getChildCount(); k++) {
        com.velnodex.emulator.lcd.Widget child = container.getChild(k);
        int height = child.getPreferredSize().height;
        if (child.isHighlighted() && child != shown) {
          // A newly highlighted child is scrolled into view, and its top wins when it is taller
          // than the container. Example: container 40, child top 48, height 8, shift 0 gives shift
          // = 16.
          shift = Math.min(top, Math.max(shift, top + height - container.getHeight()));
          // Remembered so a highlight that stays put does not undo manual scrolling.
          shown = child;
        }
        top += height;
      }
      // The shift is kept between 0 and the overflow; content shorter than the container gives 0.
      shift = Math.max(0, Math.min(shift, top - container.getHeight()));
      top = -shift;
      for (int k = 0; k < container.getChildCount(); k++) {
        com.velnodex.emulator.lcd.Widget child = container.getChild(k);
        int height = child.getPreferredSize().height;
        child.setLocation(0, top);
        // Children are stretched to the container's width.
        child.setSize(container.getWidth(), height);
        top += height;
      }
    }
  }
}
