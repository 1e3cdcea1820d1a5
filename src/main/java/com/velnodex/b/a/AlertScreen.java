package com.velnodex.b.a;

import java.awt.Dimension;

/**
 * Alert screen showing an optional title at the top right and the messages one below the other.
 * An action on this screen is scheduled to run after 3000 ms.
 */
public class AlertScreen extends Screen {
  private com.velnodex.emulator.lcd.Widget title;
  private com.velnodex.emulator.lcd.TextLine[] items;

  public AlertScreen(com.velnodex.emulator.lcd.Widget title, String[] messages) {
	super("Alert");

	this.title = title;

	// A single empty item is passed to addLine() before the panel of messages is built.
	addLine(new com.velnodex.emulator.lcd.TextLine(new com.velnodex.browser.Text("")));

	com.velnodex.emulator.lcd.WidgetPanel panel = new com.velnodex.emulator.lcd.WidgetPanel();
	panel.setLayout(new AlertLayout());
	add(panel);

	if (title != null) {
	  panel.add(title);
	}

	items = new com.velnodex.emulator.lcd.TextLine[messages.length];

	for (int i = 0; i < messages.length; i++) {
	  items[i] = new com.velnodex.emulator.lcd.TextLine(messages[i]);
	  items[i].setAlign(com.velnodex.emulator.lcd.Widget.LEFT);

	  panel.add(items[i]);

	  items[i].setTag("alert");
	}

	// The back action on this screen fires once from a timer after 3000 ms.
	com.velnodex.emulator.lcd.KeyTask action = new com.velnodex.emulator.lcd.KeyTask(this, com.velnodex.emulator.lcd.Lcd.BACK);

	new com.velnodex.a.TaskTimer(action, 3000, 0, 0, true).start();
  }

  class AlertLayout implements com.velnodex.emulator.lcd.WidgetLayout {
	/**
	 * Reports no preferred size.
	 */
	public Dimension preferredLayoutSize(com.velnodex.emulator.lcd.WidgetPanel bounds) {
	  return new Dimension(0, 0);
	}
	/**
	 * The title is pinned to the right edge at its preferred size; messages stack from y = 0 at
	 * full preferred height, ignoring the title row.
	 */
	public void layoutContainer(com.velnodex.emulator.lcd.WidgetPanel bounds) {
	  if (title != null) {
		// title is on the top right.
		Dimension preferredSize = title.getPreferredSize();

		title.setSize(preferredSize.width, preferredSize.height);
		title.setLocation(bounds.getWidth() - preferredSize.width, 0);
	  }

	  int y = 0;

	  for (int i = 0; i < items.length; i++) {
		Dimension preferredSize = items[i].getPreferredSize();

		items[i].setLocation(0, y);
		items[i].setSize(preferredSize.width, preferredSize.height);

		y += preferredSize.height;
	  }
	}
  }

}
