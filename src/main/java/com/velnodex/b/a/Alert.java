package com.velnodex.b.a;

import java.awt.Dimension;

/**
 * Class for displaying an alert
 * 
 */
public class Alert extends h {

  /** Layout manager */
  class AlertLayout implements com.velnodex.emulator.lcd.m {

    /** Returns an empty size */
    public Dimension if_(com.velnodex.emulator.lcd.i container) {
      // The panel asks for no preferred size; the alert layout places children itself.
      return new Dimension(0, 0);
    }

    /** Recalculate the layout of the alert */
    public void a(com.velnodex.emulator.lcd.i container) {

      // Calculate header dimension and set bounds if required
      if (null != header) {

        // Set the width and height
        Dimension dim = header.new__2();
        header.if__2(dim.width, dim.height);
        // The header is aligned to the right edge of the container, in the top row.
        header.for_(container.i() - dim.width, 0);
      }

      // Items stack from the top with no gap; each one starts where the previous one ended, so the
      // header can overlap the first line.
      int y = 0;

      // Calculate the bounds for each item
      for (int i = 0; i < items.length; i++) {
        // The result is discarded; only the call's effect on the item is wanted here.
        items[i].try_();
        Dimension dim = items[i].new__2();
        items[i].for_(0, y);
        items[i].if__2(dim.width, dim.height);

        y += dim.height;
      }
    }
  }

  /** Header line item */
  private g header;

  /** Array of alert line items */
  private com.velnodex.emulator.lcd.h items[];

  /**
   * Constructor
   * 
   * @param header Header line item
   * @param lines Array of lines of text to display
   */
  public Alert(g header, String lines[]) {
    super("Alert");

    this.header = header;

    // Add a blank item
    a(new com.velnodex.emulator.lcd.h(new com.velnodex.browser.n("")));

    // Create a panel for the alert
    com.velnodex.emulator.lcd.i ip = new com.velnodex.emulator.lcd.i();
    ip.a(new AlertLayout());
    byte__2(ip);

    // If there is a header, add it to the alert panel
    if (null != header) {
      ip.byte__2(header);
    }

    // Add line items to alert
    items = new com.velnodex.emulator.lcd.h[lines.length];
    for (int j = 0; j < lines.length; j++) {
      items[j] = new com.velnodex.emulator.lcd.h(new com.velnodex.browser.n(lines[j]));
      ip.byte__2(items[j]);
      // Every line item gets the "alert" tag.
      items[j].a("alert");
    }

    // Start a timer task for the alert after 3000 milliseconds
    com.velnodex.emulator.lcd.k task = new com.velnodex.emulator.lcd.k(this, 1);

    // The task is scheduled 3000 ms after construction; the other arguments are passed as they
    // stand.
    new com.velnodex.a.d(task, 3000, 0, 0, true).a();
  }
}
