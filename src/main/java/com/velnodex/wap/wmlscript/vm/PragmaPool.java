package com.velnodex.wap.wmlscript.vm;

import java.io.IOException;

/**
 * The pragma pool: access domain and path, user-agent properties, each naming constants.
 */
class PragmaPool {

  PragmaPool(UnitReader reader, ConstantPool pool) throws IOException, VmException {
    long count = reader.readMultiByteInt();
    for (long n = 0; n < count; n++) {
      int type = reader.readU8();
      // Types run 0 to 3. Types 0 and 1 read one index, type 2 reads two and type 3 reads three.
      if (type > 3) {
        throw new VmException(VmException.BAD_FORMAT, "bad pragma type " + type);
      }
      // access domain and path name one constant, the user-agent properties two or three
      for (int k = Math.max(1, type); k > 0; k--) {
        pool.get((int) reader.readMultiByteInt());
      }
    }
  }
}
