package com.velnodex.emulator.a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The executive: settings, named objects, devices, library providers and components.
 */
public class Executive {

  private Properties settings;

  private Hashtable objects = new Hashtable();

  private Hashtable devices = new Hashtable();

  private Vector deviceOrder = new Vector();

  /** Library name to the providers that serve it, in the order they registered. */
  private Hashtable providers = new Hashtable();

  private Vector components = new Vector();

  private java.beans.PropertyChangeSupport notices = new java.beans.PropertyChangeSupport(this);

  public Executive(Properties settings) {
    this.settings = settings;
  }

  /** A setting, or null. */
  public String getSetting(String key) {
    return settings.getProperty(key);
  }

  /** A named object, or null. */
  public Object getObject(String name) {
    return objects.get(name);
  }

  public void putObject(String name, Object value) {
    objects.put(name, value);
  }

  /** The device of that name, or null. */
  public Device getDevice(String name) {
    return (Device) devices.get(name);
  }

  public void addDevice(String name, Device device) {
    devices.put(name, device);
    deviceOrder.addElement(device);
  }

  /** The devices in the order they were added. */
  public Enumeration devices() {
    return deviceOrder.elements();
  }

  /** The provider registry. */
  public Executive getRegistry() {
    return this;
  }

  /** Registers a provider under each name it lists. */
  public void register(LibraryProvider provider) {
    String[] names = provider.listLibraries();
    for (int i = 0; i < names.length; i++) {
      // A provider that lists a name twice is added twice under it.
      Vector list = (Vector) providers.get(names[i]);
      if (list == null) {
        list = new Vector();
        providers.put(names[i], list);
      }
      list.addElement(provider);
    }
  }

  /**
   * Calls a library function: the first registered library of that name with a public method
   * "_" + function taking the arguments. A failure of the function is thrown as it is; arguments
   * no such method takes are an InvalidArgumentException.
   */
  public Object callLibrary(String library, String function, Object[] args) throws Exception {
    // args must not be null, since its length picks the candidate methods.
    Vector list = (Vector) providers.get(library);
    boolean found = false;
    for (int i = 0; list != null && i < list.size(); i++) {
      // Providers are asked in registration order; one that gives null for the name is skipped.
      Library lib = ((LibraryProvider) list.elementAt(i)).loadLibrary(library);
      if (lib == null) {
        continue;
      }
      // getMethods includes inherited public methods; only the name and the argument count select
      // a candidate.
      Method[] methods = lib.getClass().getMethods();
      for (int n = 0; n < methods.length; n++) {
        Method method = methods[n];
        if (!method.getName().equals("_" + function) || method.getParameterTypes().length != args.length) {
          continue;
        }
        found = true;
        // invoke throws IllegalArgumentException when the argument types don't fit; the search
        // then goes on to the next method and provider.
        try {
          return method.invoke(lib, args);
        } catch (IllegalArgumentException iae) {
          // another method of that name may take these arguments
        } catch (InvocationTargetException ite) {
          // The function's own exception is rethrown unwrapped, so callers see it and not
          // InvocationTargetException.
          Throwable t = ite.getTargetException();
          if (t instanceof Exception) {
            throw (Exception) t;
          }
          throw (Error) t;
        }
      }
    }
    // A matching name whose arguments never fit is InvalidArgumentException; no matching name at
    // all is LibraryException.
    if (found) {
      throw new InvalidArgumentException("Invalid arguments for " + library + "." + function);
    }
    throw new LibraryException("No function " + library + "." + function);
  }

  /** Sends a notice (such as "content.request" with the request) to the listeners. */
  public void fireNotice(String name, Object oldValue, Object newValue) {
    // PropertyChangeSupport sends nothing when the old and new values are equal and non-null.
    notices.firePropertyChange(name, oldValue, newValue);
  }

  public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
    notices.addPropertyChangeListener(listener);
  }

  /** Adds a component, destroyed when the program ends. */
  public void addComponent(ExecutiveComponent component) {
    components.addElement(component);
  }

  /** Destroys the components. */
  public void destroy() {
    // Components are destroyed in the order they were added.
    for (int i = 0; i < components.size(); i++) {
      ((ExecutiveComponent) components.elementAt(i)).destroy();
    }
  }
}
