package com.velnodex.b.a;

import java.awt.Dimension;

/**
 * Alert screen showing an optional title at the top right and the messages one below the other.
 * An action on this screen is scheduled to run after 3000 ms.
 */
public class AlertScreen extends h {
  private com.velnodex.emulator.lcd.n title;
  private com.velnodex.emulator.lcd.h[] items;

  public AlertScreen(com.velnodex.emulator.lcd.n title, String[] messages) {
	super("Alert");

	this.title = title;

	// A single empty item is passed to a() before the panel of messages is built.
	a(new com.velnodex.emulator.lcd.h(new com.velnodex.browser.n("")));

	com.velnodex.emulator.lcd.i panel = new com.velnodex.emulator.lcd.i();
	panel.a(new AlertLayout());
	byte__2(panel);

	if (title != null) {
	  panel.byte__2(title);
	}

	items = new com.velnodex.emulator.lcd.h[messages.length];

	for (int i = 0; i < messages.length; i++) {
	  items[i] = new com.velnodex.emulator.lcd.h(messages[i]);
	  items[i].goto__2(0);

	  panel.byte__2(items[i]);

	  items[i].a("alert");
	}

	// Action 1 on this screen fires once from a timer after 3000 ms.
	com.velnodex.emulator.lcd.k action = new com.velnodex.emulator.lcd.k(this, 1);

	new com.velnodex.a.d(action, 3000, 0, 0, true).a();
  }

  class AlertLayout implements com.velnodex.emulator.lcd.m {
	/**
	 * Reports no preferred size.
	 */
	public Dimension if_(com.velnodex.emulator.lcd.i bounds) {
	  return new Dimension(0, 0);
	}
	/**
	 * The title is pinned to the right edge at its preferred size; messages stack from y = 0 at
	 * full preferred height, ignoring the title row.
	 */
	public void a(com.velnodex.emulator.lcd.i bounds) {
	  if (title != null) {
		// title is on the top right.
		Dimension preferredSize = title.new__2();

		title.if__2(preferredSize.width, preferredSize.height);
		title.for_(bounds.i() - preferredSize.width, 0);
	  }

	  int y = 0;

	  for (int i = 0; i < items.length; i++) {
		items[i].try_();

		Dimension preferredSize = items[i].new__2();

		items[i].for_(0, y);
		items[i].if__2(preferredSize.width, preferredSize.height);

		y += preferredSize.height;
	  }
	}
  }

}
