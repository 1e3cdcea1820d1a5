package com.velnodex.emulator.a;

/**
 * A component of the executive.
 */
public class ExecutiveComponent {

  private Executive executive;

  public ExecutiveComponent(Executive executive) {
    this.executive = executive;
  }

  public Executive getExecutive() {
    return executive;
  }

  /** The device of that name, or null. */
  public Device openDevice(String name) {
    return executive.getDevice(name);
  }

  /** Gives back a device taken with openDevice. */
  public void closeDevice(Device device) {
  }

  /**
   * Shows the data on the first device that has a view for it; returns that view, or null.
   */
  public View show(ContentData data) throws Exception {
    for (java.util.Enumeration e = executive.devices(); e.hasMoreElements();) {
      // Devices are tried in the order they were added, with the data's runtime class; a new view
      // is made on each call.
      View view = ((Device) e.nextElement()).createView(data.getClass());
      if (view != null) {
        view.show(data);
        return view;
      }
    }
    return null;
  }

  /** Called when the program ends. */
  public void destroy() {
  }
}
