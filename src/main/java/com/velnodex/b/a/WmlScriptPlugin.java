package com.velnodex.b.a;

import com.velnodex.browser.DefaultBrowser;

public class WmlScriptPlugin implements com.velnodex.emulator.a.a {
  public void a(com.velnodex.emulator.a.l environment) {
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
	  environment.if__6(table);

	  // The "lcd" device must be an l, or the cast throws and the browser is never registered.
	  com.velnodex.emulator.lcd.i lcd = (com.velnodex.emulator.lcd.l) environment.do_("lcd");
	  lcd.y();
	  lcd.a(new com.velnodex.emulator.lcd.p());

	  environment.if__6(new DefaultBrowser(environment, "lcd"));
	} catch (Exception e) {
	  // setup failures are ignored
	}
  }
}
