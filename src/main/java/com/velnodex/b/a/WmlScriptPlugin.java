package com.velnodex.b.a;

import com.velnodex.browser.DefaultBrowser;

public class WmlScriptPlugin implements com.velnodex.emulator.a.Plugin {
  public void start(com.velnodex.emulator.a.Executive environment) {
	// Any failure here leaves setup partly done; later steps are skipped silently.
	try {
	  LibraryTable table = new LibraryTable(environment);

	  // register built-in libs
	  table.register("VM", "com.velnodex.wap.wmlscript.vm.WSVMLib");
	  table.register("Lang", "com.velnodex.wap.wmlscript.lib.Lib0");
	  table.register("Float", "com.velnodex.wap.wmlscript.lib.Lib1");
	  table.register("String", "com.velnodex.wap.wmlscript.lib.Lib2");
	  table.register("URL", "com.velnodex.wap.wmlscript.lib.Lib3");
	  table.register("WMLBrowser", "com.velnodex.wap.wmlscript.lib.Lib4");
	  table.register("Dialogs", "com.velnodex.wap.wmlscript.lib.Lib5");

	  // register the library table
	  environment.addComponent(table);

	  // The "lcd" device must be an Lcd, or the cast throws and the browser is never registered.
	  com.velnodex.emulator.lcd.WidgetPanel lcd = (com.velnodex.emulator.lcd.Lcd) environment.getDevice("lcd");
	  lcd.removeAll();
	  lcd.setLayout(new com.velnodex.emulator.lcd.LcdLayout());

	  environment.addComponent(new DefaultBrowser(environment, "lcd"));
	} catch (Exception e) {
	  // setup failures are ignored
	}
  }
}
