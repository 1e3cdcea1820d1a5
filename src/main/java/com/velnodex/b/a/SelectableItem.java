package com.velnodex.b.a;

import com.velnodex.emulator.lcd.LcdFont;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Class for selectable items
 * 
 */
public abstract class SelectableItem extends l implements PropertyChangeListener {

  /**
   * Constructor
   * 
   * @param label Text label
   * @param listener Action listener
   */
  public SelectableItem(com.velnodex.browser.n label, final ActionListener listener) {
    // The true flag is passed through to the base class unchanged; its meaning is defined there.
    super(label, listener, true);
  }

  /**
   * @see com.velnodex.b.a.l#new__2()
   */
  @Override
  public Dimension new__2() {
    LcdFont font = try_();

    // Check for current display
    if (null != font && null != m()) {
      // Width comes from the current display and height from the tallest glyph, so the item spans
      // the full display row.
      return new Dimension(m().i(), font.getMaxHeight());
    } else {
      // With no font or no display yet, the item reports zero size so layout can still run.
      return new Dimension(0, 0);
    }
  }

  /**
   * Returns the item text
   */
  protected abstract String getText();

  /**
   * Update the item text from its source
   */
  protected void updateText() {

    do__5(new com.velnodex.browser.n(getText()));
  }

  /**
   * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
   */
  public void propertyChange(PropertyChangeEvent evt) {

    // Only "selection" changes refresh the label; any other property event is ignored.
    if (evt.getPropertyName().equals("selection")) {
      updateText();
    }
  }

  /**
   * @see com.velnodex.b.a.l#a(com.velnodex.emulator.lcd.s)
   */
  public void a(com.velnodex.emulator.lcd.s gc) {
    String text = af();
    LcdFont font = try_();
    int tw = font.getStringWidth(text);
    // The width of "[" is the offset of the text inside the brackets, used to place the highlight.
    int bw = font.getStringWidth("[");
    // Draw the text in brackets
    gc.a(new StringBuffer("[").append(text).append("]").toString(), font.getMaxAscent(), i(), goto_(), j(), false);
    // When highlighted, the text is filled and redrawn on top, shifted right by the bracket width.
    if (char_()) {
      // Highlight the text inside the brackets
      gc.do_(bw, 0, tw, n());
      gc.a(c());

      gc.a(text, font.getMaxAscent(), i(), goto_(), j() + bw, true);
    }
  }

}
