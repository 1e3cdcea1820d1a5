/*
 * Maps library names to class names and creates a library by loading its class reflectively.
 * register() stores the mapping, appends the name for listing, and registers this component with
 * the executive's registry.
 */
package com.velnodex.b.a;

import java.util.Hashtable;
import java.util.Vector;

public class LibraryTable extends com.velnodex.emulator.a.ExecutiveComponent implements com.velnodex.emulator.a.LibraryProvider {
  private Hashtable libraries = new Hashtable();
  private Vector names = new Vector();

  public LibraryTable(com.velnodex.emulator.a.Executive environment) {
	super(environment);
  }

  /**
   * Registering the same name twice replaces the class in the table but lists the name twice in
   * listLibraries().
   */
  public void register(String name, String className) {
	libraries.put(name, className);
	names.addElement(name);
	getExecutive().getRegistry().register(this);
  }

  public String[] listLibraries() {
	String[] libArray = new String[names.size()];

	names.copyInto(libArray);

	return libArray;
  }

  public com.velnodex.emulator.a.Library loadLibrary(String name) {
	try {
	  // An unknown name passes null to Class.forName, and a class that isn't a Library fails the
	  // cast; both exceptions are caught, giving null.
	  return (com.velnodex.emulator.a.Library) Class.forName((String) libraries.get(name)).newInstance();
	} catch (Exception e) {
	  return null;
	}
  }
}
