package com.velnodex.wap.wmlscript.vm;

/**
 * A function of the unit: argument and variable counts and its code, decoded by pc.
 */
class f {

  private int args;

  private int vars;

  private Instruction[] code;

  f(int args, int vars, byte[] bytes) throws VmException {
    this.args = args;
    this.vars = vars;
    code = new Instruction[bytes.length];
    for (int pc = 0; pc < bytes.length; pc += code[pc].size()) {
      code[pc] = new Instruction(bytes, pc);
    }
  }

  /** The number of arguments. */
  public int a() {
    return args;
  }

  /** The number of local variables. */
  public int do_() {
    return vars;
  }

  /** The code size in bytes. */
  public int if__2() {
    return code.length;
  }

  /** The instruction starting at pc. */
  public Instruction if_(int pc) throws VmException {
    if (pc < 0 || pc >= code.length || code[pc] == null) {
      throw new VmException(VmException.ERROR_1, "no instruction at " + pc);
    }
    return code[pc];
  }
}
