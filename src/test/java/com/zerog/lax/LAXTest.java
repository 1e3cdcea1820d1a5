/*
 * Tests the LAX launcher by writing a t.lax property file into a temporary folder, starting a
 * separate JVM that runs LAX on that file, and capturing what it prints. The main class it
 * launches is this test class, whose main prints its arguments and the "extra" system property, so
 * the output shows how LAX built the argument list and merged properties. Passing null to run
 * deletes the file to test a missing one. One test uses the quoted tokenizer directly, with no
 * process.
 */
package com.zerog.lax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LAXTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** The launched program: prints its arguments and the "extra" property. */
	public static void main(String[] args)
	{
		System.out.println(Arrays.asList(args) + " " + System.getProperty("extra"));
		System.err.println("err");
	}

	/**
	 * args[0] is a JVM option placed before the class name, and the rest follow the .lax path as
	 * LAX arguments, so every call needs at least one. With four args, as in the first test, cmd
	 * holds six fixed entries plus three, which gives nine.
	 */
	private String[] run(String lax, String... args) throws Exception
	{
		File f = new File(dir.getRoot(), "t.lax");
		if (lax != null)
			Files.writeString(f.toPath(), lax);
		else
			f.delete();
		String[] cmd = new String[args.length + 5];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = args[0];
		cmd[4] = LAX.class.getName();
		cmd[5] = f.getPath();
		System.arraycopy(args, 1, cmd, 6, args.length - 1);
		// The working directory is the temporary folder, so relative redirect files such as
		// out.log land there.
		Process p = new ProcessBuilder(cmd).directory(dir.getRoot()).start();
		String out = new String(p.getInputStream().readAllBytes());
		String err = new String(p.getErrorStream().readAllBytes());
		p.waitFor();
		return new String[] { out, err };
	}

	private static final String MAIN = "lax.main.class=com.zerog.lax.LAXTest\nlax.main.method=main\n";

	@Test
	public void launchesMainWithArgumentsAndTempProperties() throws Exception
	{
		File temp = dir.newFile("temp.properties");
		Files.writeString(temp.toPath(), "extra=merged\n");
		// $CMD_LINE_ARGUMENTS$ is replaced by the arguments after the temp file, keeping "y z" as
		// one token. The expected "merged" and the deleted file show that LAX loads that file into
		// system properties and then removes it.
		String[] r = run(MAIN + "lax.command.line.args=first $CMD_LINE_ARGUMENTS$ \"last one\"\n"
			+ "lax.stdout.redirect=console\nlax.stderr.redirect=console\n",
			"-Dx=y", temp.getPath(), "x", "y z");
		assertEquals("[first, x, y z, last one] merged\n", r[0]);
		assertEquals("err\n", r[1]);
		assertFalse(temp.exists());
	}

	@Test
	public void tokenizerKinds() throws Exception
	{
		LAXQuotedStreamTokenizer st = new LAXQuotedStreamTokenizer(
			new StringReader(" word \"two words\"  'it\\'s' "));
		assertEquals("word", st.getNextToken());
		assertEquals(LAXQuotedStreamTokenizer.TT_WORD, st.getType());
		assertEquals("two words", st.getNextToken());
		assertEquals(LAXQuotedStreamTokenizer.TT_DOUBLE_QUOTED, st.getType());
		assertEquals("it's", st.getNextToken());
		assertEquals(LAXQuotedStreamTokenizer.TT_SINGLE_QUOTED, st.getType());
		assertNull(st.getNextToken());
	}

	@Test
	public void redirectsToFileOrDiscards() throws Exception
	{
		// lax_no_temp_file stands where the temp properties path goes, and an empty stderr
		// redirect discards error output.
		String[] r = run(MAIN + "lax.stdout.redirect=out.log\nlax.stderr.redirect=\n", "-Dx=y", "lax_no_temp_file");
		assertEquals("", r[0] + r[1]);
		assertEquals("[] null\n", Files.readString(new File(dir.getRoot(), "out.log").toPath()));
	}

	@Test
	public void listsPropertiesSorted() throws Exception
	{
		// The LISTPROPS system property makes LAX print its properties, and the index checks
		// require a.first before b.second despite their file order.
		String[] r = run(MAIN + "lax.stdout.redirect=console\nb.second=2\na.first=1\n", "-DLISTPROPS=1", "lax_no_temp_file");
		assertTrue(r[0].indexOf("a.first=1") < r[0].indexOf("b.second=2"));
		assertTrue(r[0].indexOf("a.first=1") >= 0);
	}

	@Test
	public void reportsMissingPropertyAndUnknownClass() throws Exception
	{
		assertTrue(run("lax.main.method=main\n", "-Dx=y")[1].contains("missing an essential property: lax.main.class"));
		// A missing .lax file gives the same error as one lacking lax.main.class.
		assertTrue(run(null, "-Dx=y")[1].contains("missing an essential property: lax.main.class"));
		assertTrue(run("lax.main.class=no.Such\nlax.main.method=main\n", "-Dx=y")[1].contains("LAX: Could not find main class."));
	}
}
