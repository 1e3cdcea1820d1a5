/*
 * Decodes one bytecode instruction and runs it against a Frame and the VM's operand stack. The
 * constructor splits the first byte into an opcode and, for bytes from 0x40 up, an implicit
 * operand held in its low bits. Bytes below 0x40 take explicit operand widths from WIDTHS, and
 * size() tells Function where the next instruction starts. execute maps the short and long forms
 * of one operation to the same case, pops and pushes Values through the VM, and returns the next
 * pc. RETURN and RETURN_ES instead end the frame by throwing StopSignal.
 */
package com.velnodex.wap.wmlscript.vm;

/**
 * One decoded instruction; execute() runs it on the frame and the VM's stack and returns the next pc.
 */
class Instruction {

  /** Operand widths in bytes of the opcodes 0x00..0x3C that carry no implicit argument. */
  private static final String[] WIDTHS = new String[0x3D];
  static {
    // Each string lists its operand widths digit by digit, so "221" means two 2-byte operands and
    // then a 1-byte one. Entry 0 is null, so byte 0 is rejected, and opcodes past this list take
    // no operands.
    String[] w = {null, "1", "2", "1", "2", "1", "2", "1", "2", "1", "11", "12", "111", "221",
        "1", "1", "1", "1", "1", "2"};
    for (int n = 0; n < WIDTHS.length; n++) {
      WIDTHS[n] = n < w.length ? w[n] : "";
    }
    WIDTHS[0x1D] = WIDTHS[0x1E] = "1";
  }

  private int pc;

  private int op;

  /**
   * Starts at 1 for the opcode byte and grows by one for each operand byte read.
   */
  private int size = 1;

  private int[] operands = new int[3];

  Instruction(byte[] code, int pc) throws VmException {
    this.pc = pc;
    int b = code[pc] & 0xff;
    String widths = "";
    // The slot for the first explicit operand: 1 when operands[0] already holds an implicit value,
    // 0 for long forms.
    int first = 1;
    if (b >= 0x80) {
      // The top three bits are the opcode and the low five the operand, so 0x85 is 0x80 with
      // offset 5.
      op = b & 0xE0;
      operands[0] = b & 0x1F;
    } else if (b >= 0x60) {
      op = b & 0x78;
      operands[0] = b & 0x07;
      // Only 0x68 reads another byte, so 0x6B gives operands 3 and the next byte; bytes 0x78..0x7F
      // are rejected.
      widths = op == 0x68 ? "1" : op == 0x78 ? null : "";
    } else if (b >= 0x40) {
      op = b & 0xF0;
      operands[0] = b & 0x0F;
    } else {
      op = b;
      first = 0;
      // Bytes 0x3D..0x3F fall outside WIDTHS and are rejected.
      widths = b < WIDTHS.length ? WIDTHS[b] : null;
    }
    if (widths == null) {
      throw new VmException(VmException.BAD_FORMAT, "bad opcode " + b + " at " + pc);
    }
    try {
      for (int n = 0; n < widths.length(); n++) {
        for (int k = widths.charAt(n) - '0'; k > 0; k--) {
          // Operand bytes are big-endian. For "221" at pc 10, bytes 11-12 fill operands[0], 13-14
          // fill operands[1] and 15 fills operands[2], leaving size 6.
          operands[first + n] = (operands[first + n] << 8) | (code[pc + size++] & 0xff);
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      // A truncated last instruction reads past the code array and becomes a format error here.
      throw new VmException(VmException.BAD_FORMAT, "operands past the end at " + pc);
    }
  }

  int size() {
    return size;
  }

  int execute(Frame frame, WmlScriptVm vm) throws VmException, StopSignal {
    // Forward offsets count from the following instruction and backward ones from this
    // instruction's own pc. For example, 0x85 at pc 10 jumps to 11 + 5 = 16.
    int next = pc + size;
    Value v;
    switch (op) {
    case 0x80: case 0x01: case 0x02: // JUMP_FW
      return next + operands[0];
    case 0xA0: case 0x03: case 0x04: // JUMP_BW
      return pc - operands[0];
    case 0xC0: case 0x05: case 0x06: // TJUMP_FW
      // The jump is taken when the popped value is false or invalid; true falls through.
      return isTrue(vm.pop()) ? next : next + operands[0];
    case 0x07: case 0x08: // TJUMP_BW
      return isTrue(vm.pop()) ? next : pc - operands[0];
    case 0x60: case 0x09: // CALL
      new Frame(operands[0], vm);
      break;
    case 0x68: case 0x0A: case 0x0B: // CALL_LIB
      vm.callLibrary(operands[0], operands[1]);
      break;
    case 0x0C: case 0x0D: // CALL_URL
      callUrl(vm);
      break;
    case 0xE0: case 0x0E: // LOAD_VAR
      vm.push(frame.getVar(operands[0]));
      break;
    case 0x40: case 0x0F: // STORE_VAR
      frame.setVar(operands[0], vm.pop());
      break;
    case 0x70: case 0x10: // INCR_VAR
      frame.setVar(operands[0], step(frame.getVar(operands[0]), 1));
      break;
    case 0x11: // DECR_VAR
      frame.setVar(operands[0], step(frame.getVar(operands[0]), -1));
      break;
    case 0x50: case 0x12: case 0x13: // LOAD_CONST
      // Short and long forms differ only in how wide the pool index can be.
      vm.push(vm.getPool().get(operands[0]));
      break;
    case 0x14: vm.push(new Value(0)); break;
    case 0x15: vm.push(new Value(1)); break;
    case 0x16: vm.push(new Value(-1)); break;
    case 0x17: vm.push(new Value("")); break;
    case 0x18: vm.push(new Value()); break;
    case 0x19: vm.push(new Value(true)); break;
    case 0x1A: vm.push(new Value(false)); break;
    case 0x1B: vm.push(step(vm.pop(), 1)); break; // INCR
    case 0x1C: vm.push(step(vm.pop(), -1)); break; // DECR
    case 0x1D: case 0x1E: // ADD_ASG, SUB_ASG
      v = vm.pop();
      // The right-hand side is popped first and the variable is the left operand. Mapping to ADD
      // (0x20) lets strings concatenate, and the result is stored in the variable, not pushed.
      frame.setVar(operands[0], binary(op == 0x1D ? 0x20 : 0x21, frame.getVar(operands[0]), v));
      break;
    case 0x1F: // UMINUS
      vm.push(step(vm.pop(), 0));
      break;
    case 0x29: // B_NOT
      Object n = Value.convert(vm.pop(), Value.TYPE_INTEGER);
      vm.push(n == null ? new Value() : new Value(~((Long) n).longValue()));
      break;
    case 0x33: // NOT
      v = bool(vm.pop());
      vm.push(v.hasValue() ? new Value(!((Boolean) v.getValue()).booleanValue()) : v);
      break;
    case 0x34: case 0x35: // SCAND, SCOR: go on to the second operand, or leave the result and jump
      v = bool(vm.pop());
      // SCAND goes on when the value is true, SCOR when it is false, and an invalid value never
      // goes on. When going on, only the flag true is pushed; otherwise the boolean result stays
      // under the flag false.
      boolean go = v.hasValue() && ((Boolean) v.getValue()).booleanValue() == (op == 0x34);
      if (!go) {
        vm.push(v);
      }
      vm.push(new Value(go));
      break;
    case 0x36: vm.push(bool(vm.pop())); break; // TOBOOL
    case 0x37: vm.pop(); break; // POP
    case 0x38: vm.push(new Value(vm.pop().getType())); break; // TYPEOF
    case 0x39: vm.push(new Value(vm.pop().hasValue())); break; // ISVALID
    case 0x3A: // RETURN
      // The return value is left on top of the stack when StopSignal ends the frame.
      vm.push(vm.pop());
      throw new StopSignal();
    case 0x3B: // RETURN_ES
      vm.push(new Value(""));
      throw new StopSignal();
    case 0x3C: // DEBUG
      break;
    default: // ADD .. NE
      // The right operand is on top, so it is popped first and binary gets them in source order.
      v = vm.pop();
      vm.push(binary(op, vm.pop(), v));
    }
    return next;
  }

  /** Calls a function of another unit through the browser: url#name(args); '%' escaped, as the browser unescapes. */
  private void callUrl(WmlScriptVm vm) throws VmException {
    StringBuffer call = new StringBuffer(vm.getPool().get(operands[0]).toString()).append('#');
    call.append(vm.getPool().get(operands[1]).toString()).append('(');
    Value[] args = new Value[operands[2]];
    // Arguments come off the stack last first, so args[0] is the first one pushed.
    for (int n = args.length - 1; n >= 0; n--) {
      args[n] = vm.pop();
    }
    for (int n = 0; n < args.length; n++) {
      String s = args[n].toString();
      if (args[n].getType() == Value.TYPE_STRING) {
        // Backslashes are escaped first so the added escapes are not doubled: the string it's
        // becomes 'it\'s' and 50% becomes '50%25'.
        s = "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25") + "'";
      }
      call.append(n > 0 ? "," : "").append(s);
    }
    vm.callContent(call.append(')').toString());
  }

  private static boolean isTrue(Value v) {
    v = bool(v);
    return v.hasValue() && ((Boolean) v.getValue()).booleanValue();
  }

  private static Value bool(Value v) {
    // A value with no boolean conversion becomes invalid, and isTrue then treats it as false.
    try {
      return new Value(v.toBoolean());
    } catch (ConversionException e) {
      return new Value();
    }
  }

  /** v + d as a number; d 0 negates. */
  private static Value step(Value v, int d) {
    Object n = Value.convert(v, Value.TYPE_NUMBER);
    if (n instanceof Long) {
      long l = ((Long) n).longValue();
      // The result keeps the operand's type: Long 5 with d -1 gives 4, and Float 2.5 with d 0
      // gives -2.5.
      return new Value(d == 0 ? -l : l + d);
    } else if (n instanceof Float) {
      float f = ((Float) n).floatValue();
      return new Value(d == 0 ? -f : f + d);
    }
    return new Value();
  }

  /** A binary operator 0x20..0x32 with the operand conversions of its kind. */
  private static Value binary(int op, Value l, Value r) {
    if ((op >= 0x24 && op <= 0x28) || (op >= 0x2A && op <= 0x2C)) { // integers only
      Object a = Value.convert(l, Value.TYPE_INTEGER);
      Object b = Value.convert(r, Value.TYPE_INTEGER);
      // Both operands must convert to integers, and 0x24 and 0x25 also give invalid for a zero
      // divisor.
      if (a == null || b == null || (op <= 0x25 && ((Long) b).longValue() == 0)) {
        return new Value();
      }
      long x = ((Long) a).longValue();
      long y = ((Long) b).longValue();
      switch (op) {
      case 0x24: return new Value(x / y);
      case 0x25: return new Value(x % y);
      case 0x26: return new Value(x & y);
      case 0x27: return new Value(x | y);
      case 0x28: return new Value(x ^ y);
      // The left operand is cut to int and Java uses only the low five bits of the count, so 1
      // shifted by 33 gives 2.
      case 0x2A: return new Value((int) x << y);
      case 0x2B: return new Value((int) x >> y);
      default: return new Value((int) x >>> y);
      }
    }
    // ADD and the comparisons from 0x2D may work on strings, so "a" ADD 1 can join, while
    // arithmetic asks for a number pair.
    int type = Value.resultType(l, r, op == 0x20 || op >= 0x2D ? Value.TYPE_STRING_PAIR : Value.TYPE_NUMBER_PAIR);
    if (type == Value.TYPE_STRING) {
      return op == 0x20 ? new Value(l.toString() + r.toString()) : compare(op, l.toString().compareTo(r.toString()));
    }
    Object a = Value.convert(l, type);
    Object b = Value.convert(r, type);
    if (a == null || b == null) {
      return new Value();
    }
    // DIV always divides as floats, so 7 and 2 give 3.5, and one float operand turns any of these
    // operations into float arithmetic.
    if (op == 0x23 || a instanceof Float || b instanceof Float) { // DIV gives a float
      float x = ((Number) a).floatValue();
      float y = ((Number) b).floatValue();
      switch (op) {
      case 0x20: return new Value(x + y);
      case 0x21: return new Value(x - y);
      case 0x22: return new Value(x * y);
      case 0x23: return new Value(x / y);
      default: return compare(op, x < y ? -1 : x > y ? 1 : 0);
      }
    }
    long x = ((Long) a).longValue();
    long y = ((Long) b).longValue();
    switch (op) {
    case 0x20: return new Value(x + y);
    case 0x21: return new Value(x - y);
    case 0x22: return new Value(x * y);
    default: return compare(op, Long.compare(x, y));
    }
  }

  private static Value compare(int op, int c) {
    switch (op) {
    // c is negative, zero or positive as the left side is less than, equal to or greater than the
    // right; 0x32 and any other op test c != 0.
    case 0x2D: return new Value(c == 0);
    case 0x2E: return new Value(c <= 0);
    case 0x2F: return new Value(c < 0);
    case 0x30: return new Value(c >= 0);
    case 0x31: return new Value(c > 0);
    default: return new Value(c != 0);
    }
  }
}
