package com.velnodex.emulator.a;

/**
 * A component of the executive.
 */
public class f {

  private l executive;

  public f(l executive) {
    this.executive = executive;
  }

  public l getExecutive() {
    return executive;
  }

  /** The device of that name, or null. */
  public o openDevice(String name) {
    return executive.do_(name);
  }

  /** Gives back a device taken with openDevice. */
  public void closeDevice(o device) {
  }

  /**
   * Shows the data on the first device that has a view for it; returns that view, or null.
   */
  public n a(d data) throws Exception {
    for (java.util.Enumeration e = executive.devices(); e.hasMoreElements();) {
      n view = ((o) e.nextElement()).a(data.getClass());
      if (view != null) {
        view.a(data);
        return view;
      }
    }
    return null;
  }

  /** Called when the program ends. */
  public void destroy() {
  }
}
