package com.velnodex.b.a;

import java.util.Hashtable;
import java.util.Vector;

public class LibraryTable extends com.velnodex.emulator.a.f implements com.velnodex.emulator.a.j {
  private Hashtable libraries = new Hashtable();
  private Vector names = new Vector();

  public LibraryTable(com.velnodex.emulator.a.l environment) {
	super(environment);
  }

  /**
   * Registering the same name twice replaces the class in the table but lists the name twice in
   * do_().
   */
  public void register(String name, String className) {
	libraries.put(name, className);
	names.addElement(name);
	getExecutive().if__3().a(this);
  }

  public String[] do_() {
	String[] libArray = new String[names.size()];

	names.copyInto(libArray);

	return libArray;
  }

  /**
   * Returns null when the name is unknown or the class cannot be loaded or instantiated.
   */
  public com.velnodex.emulator.a.e if_(String name) {
	try {
	  return (com.velnodex.emulator.a.e) Class.forName((String) libraries.get(name)).newInstance();
	} catch (Exception e) {
	  return null;
	}
  }
}
