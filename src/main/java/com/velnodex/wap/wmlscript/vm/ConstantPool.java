package com.velnodex.wap.wmlscript.vm;

import java.io.IOException;

/**
 * The constant pool: integers, floats and strings, as Values by index.
 */
class ConstantPool {

  private Value[] constants;

  ConstantPool(UnitReader reader) throws IOException, VmException {
    constants = new Value[(int) reader.readMultiByteInt()];
    // A second count follows the constant count: 106 selects UTF-8 and any other value ISO-8859-1,
    // and only type 6 strings are decoded with it.
    String charset = reader.readMultiByteInt() == 106 ? "UTF-8" : "ISO-8859-1";
    for (int n = 0; n < constants.length; n++) {
      int type = reader.readU8();
      switch (type) {
      // readInt sign-extends from the first byte, so a type 0 constant of byte 0xFF becomes -1 and
      // not 255.
      case 0: constants[n] = new Value(reader.readInt(1)); break;
      case 1: constants[n] = new Value(reader.readInt(2)); break;
      case 2: constants[n] = new Value(reader.readInt(4)); break;
      case 3: constants[n] = new Value(Float.intBitsToFloat(reader.readInt(4))); break;
      // Type 4 strings are UTF-8 whatever charset was chosen above; both string types carry a
      // multi-byte length before their bytes.
      case 4: constants[n] = new Value(new String(reader.readBytes((int) reader.readMultiByteInt()), "UTF-8")); break;
      case 5: constants[n] = new Value(""); break;
      case 6: constants[n] = new Value(new String(reader.readBytes((int) reader.readMultiByteInt()), charset)); break;
      default: throw new VmException(VmException.BAD_FORMAT, "bad constant type " + type);
      }
    }
  }

  Value get(int index) throws VmException {
    // An index past the end ends loading or running with BAD_FORMAT instead of giving null.
    if (index >= constants.length) {
      throw new VmException(VmException.BAD_FORMAT, "no constant " + index);
    }
    return constants[index];
  }
}
