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
public abstract class SelectableItem extends Item implements PropertyChangeListener {

  /**
   * Constructor
   * 
   * @param label Text label
   * @param listener Action listener
   */
  public SelectableItem(com.velnodex.browser.Text label, final ActionListener listener) {
    // The true flag is passed through to the base class unchanged; its meaning is defined there.
    super(label, listener, true);
  }

  /**
   * @see com.velnodex.b.a.Item#getPreferredSize()
   */
  @Override
  public Dimension getPreferredSize() {
    LcdFont font = getFont();

    // Check for current display
    if (null != font && null != getParent()) {
      // Width comes from the current display and height from the tallest glyph, so the item spans
      // the full display row.
      return new Dimension(getParent().getWidth(), font.getMaxHeight());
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

    setContent(new com.velnodex.browser.Text(getText()));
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
   * @see com.velnodex.b.a.Item#paint(com.velnodex.emulator.lcd.LcdCanvas)
   */
  public void paint(com.velnodex.emulator.lcd.LcdCanvas gc) {
    String text = getContent();
    LcdFont font = getFont();
    int tw = font.getStringWidth(text);
    // The width of "[" is the offset of the text inside the brackets, used to place the highlight.
    int bw = font.getStringWidth("[");
    // Draw the text in brackets
    gc.drawAligned(new StringBuffer("[").append(text).append("]").toString(), font.getMaxAscent(), getWidth(), getAlign(), getIndent(), false);
    // When highlighted, the text is filled and redrawn on top, shifted right by the bracket width.
    if (isHighlighted()) {
      // Highlight the text inside the brackets
      gc.fillRect(bw, 0, tw, getHeight());
      gc.setColor(getInverseColor());

      gc.drawAligned(text, font.getMaxAscent(), getWidth(), getAlign(), getIndent() + bw, true);
    }
  }

}
