package com.velnodex.b.a;

import java.awt.Dimension;

/**
 * Class for displaying an alert
 * 
 */
public class Alert extends Screen {

  /** Layout manager */
  class AlertLayout implements com.velnodex.emulator.lcd.WidgetLayout {

    /** Returns an empty size */
    public Dimension preferredLayoutSize(com.velnodex.emulator.lcd.WidgetPanel container) {
      // The panel asks for no preferred size; the alert layout places children itself.
      return new Dimension(0, 0);
    }

    /** Recalculate the layout of the alert */
    public void layoutContainer(com.velnodex.emulator.lcd.WidgetPanel container) {

      // Calculate header dimension and set bounds if required
      if (null != header) {

        // Set the width and height
        Dimension dim = header.getPreferredSize();
        header.setSize(dim.width, dim.height);
        // The header is aligned to the right edge of the container, in the top row.
        header.setLocation(container.getWidth() - dim.width, 0);
      }

      // Items stack from the top with no gap; each one starts where the previous one ended, so the
      // header can overlap the first line.
      int y = 0;

      // Calculate the bounds for each item
      for (int i = 0; i < items.length; i++) {
        Dimension dim = items[i].getPreferredSize();
        items[i].setLocation(0, y);
        items[i].setSize(dim.width, dim.height);

        y += dim.height;
      }
    }
  }

  /** Header line item */
  private Header header;

  /** Array of alert line items */
  private com.velnodex.emulator.lcd.TextLine items[];

  /**
   * Constructor
   * 
   * @param header Header line item
   * @param lines Array of lines of text to display
   */
  public Alert(Header header, String lines[]) {
    super("Alert");

    this.header = header;

    // Add a blank item
    addLine(new com.velnodex.emulator.lcd.TextLine(new com.velnodex.browser.Text("")));

    // Create a panel for the alert
    com.velnodex.emulator.lcd.WidgetPanel ip = new com.velnodex.emulator.lcd.WidgetPanel();
    ip.setLayout(new AlertLayout());
    add(ip);

    // If there is a header, add it to the alert panel
    if (null != header) {
      ip.add(header);
    }

    // Add line items to alert
    items = new com.velnodex.emulator.lcd.TextLine[lines.length];
    for (int j = 0; j < lines.length; j++) {
      items[j] = new com.velnodex.emulator.lcd.TextLine(new com.velnodex.browser.Text(lines[j]));
      ip.add(items[j]);
      // Every line item gets the "alert" tag.
      items[j].setTag("alert");
    }

    // Start a timer task for the alert after 3000 milliseconds
    com.velnodex.emulator.lcd.KeyTask task = new com.velnodex.emulator.lcd.KeyTask(this, com.velnodex.emulator.lcd.Lcd.BACK);

    // The task is scheduled 3000 ms after construction; the other arguments are passed as they
    // stand.
    new com.velnodex.a.TaskTimer(task, 3000, 0, 0, true).start();
  }
}
