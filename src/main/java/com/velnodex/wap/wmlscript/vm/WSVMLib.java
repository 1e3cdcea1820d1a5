package com.velnodex.wap.wmlscript.vm;

/**
 * The library "VM" that the script plug-in registers.
 */
public class WSVMLib extends com.velnodex.emulator.a.Library {

  public WSVMLib() {
    // The library is known by the name "VM", which is passed to the base class.
    super("VM");
  }
}
