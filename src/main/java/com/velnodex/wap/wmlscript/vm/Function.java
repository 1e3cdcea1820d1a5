package com.velnodex.wap.wmlscript.vm;

/**
 * A function of the unit: argument and variable counts and its code, decoded by pc.
 */
class Function {

  private int args;

  private int vars;

  private Instruction[] code;

  Function(int args, int vars, byte[] bytes) throws VmException {
    this.args = args;
    this.vars = vars;
    code = new Instruction[bytes.length];
    // Each instruction is stored at its starting byte offset, and the loop advances by its decoded
    // size. Offsets inside an instruction stay null, so getInstruction rejects a pc that lands
    // there.
    for (int pc = 0; pc < bytes.length; pc += code[pc].size()) {
      code[pc] = new Instruction(bytes, pc);
    }
  }

  /** The number of arguments. */
  public int getArgCount() {
    return args;
  }

  /** The number of local variables. */
  public int getVarCount() {
    return vars;
  }

  /** The code size in bytes. */
  public int getCodeSize() {
    return code.length;
  }

  /** The instruction starting at pc. */
  public Instruction getInstruction(int pc) throws VmException {
    if (pc < 0 || pc >= code.length || code[pc] == null) {
      throw new VmException(VmException.BAD_FORMAT, "no instruction at " + pc);
    }
    return code[pc];
  }
}
