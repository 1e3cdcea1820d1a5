package com.velnodex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;

import org.junit.Test;

public class EmulatorTest {

  @Test
  public void startsBehindTheLicenceDialog() throws Exception {
    com.velnodex.emulator.a.l executive = Emulator.create(com.velnodex.a.k.if_("emulator.properties", null));
    Emulator.start(executive, new String[0]);
    assertTrue(executive.do_("lcd") instanceof com.velnodex.emulator.lcd.l);
    assertEquals(Boolean.TRUE, executive.if__2("cacheEnabled"));
  }

  @Test
  public void licenceDialogVetoesABadKeyButNotEvaluation() throws Exception {
    PropertyChangeEvent ok = new PropertyChangeEvent(this, com.velnodex.a.a.e.OK, null, null);
    try {
      Emulator.check(ok, false, "12-34", "Ann", "ann@example.org");
      fail("vetoed");
    } catch (PropertyVetoException e) {
      assertEquals("Invalid license key, 12-34", e.getMessage());
    }
    Emulator.check(ok, true, "12-34", "Ann", "ann@example.org");
  }
}
