/*
 * Reads the function pool: a function count, a table of external names, then each function's
 * argument count, variable count and code. Function splits the code into Instructions as it is
 * built, so a bad opcode fails the whole load. getIndex resolves a name called from outside the
 * unit, and getFunction resolves an index such as a CALL's operand.
 */
package com.velnodex.wap.wmlscript.vm;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The function pool: the functions by index and the external names.
 */
class FunctionPool {

  private Function[] functions;

  /**
   * Maps each external name to its Integer function index; a duplicate name keeps the index read
   * last.
   */
  private Hashtable names = new Hashtable();

  FunctionPool(UnitReader reader, WmlScriptVm vm) throws IOException, VmException {
    // The count is a single unsigned byte, so a unit holds at most 255 functions.
    functions = new Function[reader.readU8()];
    int nameCount = reader.readU8();
    for (int n = 0; n < nameCount; n++) {
      // Each table entry is an index byte, then a name length byte, then the UTF-8 name; the index
      // is only range-checked later, by getFunction.
      Integer index = new Integer(reader.readU8());
      names.put(new String(reader.readBytes(reader.readU8()), "UTF-8"), index);
    }
    for (int n = 0; n < functions.length; n++) {
      int args = reader.readU8();
      int vars = reader.readU8();
      // The argument and variable counts are one byte each, and the code length is multi-byte.
      functions[n] = new Function(args, vars, reader.readBytes((int) reader.readMultiByteInt()));
    }
  }

  /** The index of an external function. */
  public int getIndex(String name) throws VmException {
    Integer index = (Integer) names.get(name);
    if (index == null) {
      throw new VmException(VmException.NO_SUCH_FUNCTION, "no external function " + name);
    }
    return index.intValue();
  }

  public Function getFunction(int index) throws VmException {
    // Negative indices are rejected too, because CALL operands come straight from the bytecode.
    if (index < 0 || index >= functions.length) {
      throw new VmException(VmException.BAD_FORMAT, "no function " + index);
    }
    return functions[index];
  }
}
