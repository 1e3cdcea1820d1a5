/*
 * Exercises the WmlScript virtual machine by loading a compiled unit from the test resources and
 * wrapping it in a new WmlScriptVm for each call. Most checks compare the string form of
 * callFunction's result with expected text. Failing calls go through error, which hands back the
 * thrown VmException so its code, message or value can be checked. Corrupted copies of the unit
 * check that the constructor itself rejects bad input.
 */
package com.velnodex.wap.wmlscript.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/**
 * Runs t.wmlsc, compiled by wmlsc from t.wmls beside it.
 */
public class WmlScriptVmTest {

  /**
   * JUnit makes a new test instance for each test method, so this Executive and its registry are
   * shared by every VM within one method but start fresh in the next; the Browser provider
   * registered in opcodes is therefore absent in errors.
   */
  private com.velnodex.emulator.a.Executive executive = new com.velnodex.emulator.a.Executive(new Properties());

  /**
   * run reads the resource anew for every call, while errors reads it once and then alters that
   * array.
   */
  private byte[] unit() throws Exception {
    return com.velnodex.a.StreamUtil.readAll(getClass().getResourceAsStream("t.wmlsc"));
  }

  /**
   * The constructor already parses the unit, which is why the truncated and altered units in
   * errors fail here rather than in callFunction.
   */
  private WmlScriptVm vm(byte[] unit) throws Exception {
    return new WmlScriptVm(new ByteArrayInputStream(unit), null, executive);
  }

  /**
   * The call text is a whole WmlScript call expression with literal arguments, such as "arith(7,
   * 2)".
   */
  private String run(String call) throws Exception {
    return vm(unit()).callFunction(call).toString();
  }

  private VmException error(byte[] unit, String call) throws Exception {
    try {
      vm(unit).callFunction(call);
    } catch (VmException e) {
      return e;
    }
    // Reached only if the call returned normally; fail throws, so the null return never completes
    // and the message names the call.
    fail(call);
    return null;
  }

  /** Serves "Browser": getContent gives back the URL it was asked for. */
  public static class Browser extends com.velnodex.emulator.a.Library {
    public Browser() {
      super("Browser");
    }

    public ScriptResult _getContent(String url, String mime) {
      return new ScriptResult(null, new Value(url));
    }
  }

  @Test
  public void sumOfSquares() throws Exception {
    assertEquals("sum 14  3.74 a.b", run("sum(3)"));
  }

  @Test
  public void opcodes() throws Exception {
    assertEquals("9,5,14,3.5,3,1,-7", run("arith(7, 2)"));
    assertEquals("0,-7,-7,7,-16,-4,2147483644", run("bits(-8, 1)"));
    assertEquals("false,false,false,true,true,true", run("cmp(10, 9)"));
    assertEquals("false,true,true,-1", run("logic(0, 'x')"));
    assertEquals("true,true,false,1", run("logic(2, true)"));
    assertEquals("inv4,inv4,inv4,inv4", run("logic(invalid, 1)"));
    assertEquals("531", run("flow(6)"));
    assertEquals("119", run("wide(true)"));
    assertEquals("", run("wide(false)"));
    assertEquals("3ell2a+b+cb33.512false1024.03truefalsea%2fb%3fcinv4inv4", run("std()"));
    // rnd is run twenty times because one draw proves little about a random result; a negative
    // bound gives invalid instead.
    for (int n = 0; n < 20; n++) {
      assertEquals("true", run("rnd(" + n + ")"));
    }
    assertEquals("invalid", run("rnd(-1)"));
    // Registered here, after the earlier calls, because only far needs the Browser library.
    executive.getRegistry().register(new com.velnodex.emulator.a.LibraryProvider() {
      public String[] listLibraries() {
        return new String[] {"Browser"};
      }

      public com.velnodex.emulator.a.Library loadLibrary(String name) {
        return new Browser();
      }
    });
    // The stub echoes back the URL it is given, so the leading part of the expected text shows the
    // URL the script built, with the quote in 'a\'b' kept escaped.
    assertEquals("o.wmlsc#f(1.5,'a\\'b',false)1", run("far('a\\'b')"));
  }

  @Test
  public void conversions() throws Exception {
    assertEquals("7true,6,7,7.0,7,0,-7", run("arith('7', true)"));
    assertEquals("9.5,4.5,17.5,2.8,inv4,inv4,-7", run("arith(7, 2.5)"));
    assertEquals("1,inv4,inv4,inv4,inv4,inv4,inv4", run("arith('', 1)"));
    assertEquals("inv4,inv4,inv4,inv4,inv4,inv4,inv4", run("arith(invalid, 'a')"));
    assertEquals("inv4,inv4,inv4,inv4,inv4,inv4,inv4", run("bits(1.5, 1)"));
    // -2147483648 is the smallest 32-bit integer, so pairing it with -1 probes overflow in each
    // arithmetic operator.
    assertEquals("inv4,-2147483647,inv4,2.14748365E9,inv4,0,inv4", run("arith(-2147483648, -1)"));
    assertEquals("true,true,false,true,false,false", run("cmp('10', 9)"));
    assertEquals("false,true,true,false,true,false", run("cmp(true, 1)"));
    assertEquals("false,true,true,false,true,false", run("cmp(2, 2.0)"));
    assertEquals("inv4,inv4,inv4,inv4,inv4,inv4", run("cmp(1, invalid)"));
  }

  @Test
  public void stringFormatAndSubString() throws Exception {
    // Calls the library directly, bypassing the VM, which is why integers are passed as Java
    // longs.
    com.velnodex.wap.wmlscript.lib.Lib2 lib = new com.velnodex.wap.wmlscript.lib.Lib2();
    assertEquals("% 5", lib._format("%% %d", 5L));
    assertEquals("50%", lib._format("%s", "50%"));
    // The expected "hel" shows that a start of -5 reads from the first character.
    assertEquals("hel", lib._subString("hello", -5L, 3L));
  }

  @Test
  public void errors() throws Exception {
    byte[] unit = unit();
    // sum takes one argument, as sum(3) shows, so two must be refused.
    assertEquals(VmException.WRONG_ARGUMENT_COUNT, error(unit, "sum(1, 2)").getCode());
    assertEquals(VmException.NO_SUCH_FUNCTION, error(unit, "nope()").getCode());
    assertEquals(VmException.NO_SUCH_FUNCTION, error(unit, "sq(2)").getCode());
    // Without parentheses the call text itself cannot be parsed.
    assertEquals(VmException.BAD_FORMAT, error(unit, "sum 3").getCode());
    VmException e = error(unit, "stop('bye')");
    assertEquals(VmException.LIBRARY_EXIT, e.getCode());
    assertEquals("bye", e.getValue().toString());
    // A non-string exit argument leaves the exception without a value and with the message "no".
    e = error(unit, "stop(false)");
    assertEquals("no", e.getMessage());
    assertFalse(e.hasValue());
    assertEquals(VmException.LIBRARY_EXIT, error(unit, "far('x')").getCode());
    try {
      // The truncated copy is made before the array is altered below, so it differs from a valid
      // unit only by its missing last byte.
      vm(Arrays.copyOf(unit, unit.length - 1));
      fail();
    } catch (VmException t) {
      assertEquals(VmException.BAD_FORMAT, t.getCode());
    }
    // Incrementing the third byte makes the constructor expect one byte more than the unit holds
    // (779 against 778). It comes last because it changes the shared array used by the calls
    // above.
    unit[2]++;
    try {
      vm(unit);
      fail();
    } catch (VmException t) {
      assertEquals("expected 779 bytes, read 778", t.getMessage());
    }
  }
}
