package com.zerog.lax;

import com.zerog.common.java.util.PropertiesUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;

/**
 * The LAX is small version of a java launcher.
 * It is used to launch a java application that has its main
 * method defined in the properties file supplied to the class
 * as the first argument.
 */
public class LAX
{
	public final static String PROPERTYPREFIX = "lax.";

	/** A version string */
	public final static String VERSION = "lax.version";
	/** The name of the Application */
	public final static String APP_NAME = "lax.application.name";
	/** The fully qualified name of the class containing the main method */
	public final static String MAIN_CLASS = "lax.main.class";
	/* The name of the method to run. This is usually main. */
	public final static String MAIN_METHOD = "lax.main.method";
	/** The command line passed in through the launcher */
	public final static String CMD_LINE_ARGS = "lax.command.line.args";
	/** The working directory when launched */
	public final static String USER_DIR = "lax.user.dir";
	/** The location of the installation */
	public final static String INSTALL_DIRECTORY = "lax.root.install.dir";
	public final static String NATIVE_LAUNCHER_INSTALL_DIRECTORY = "lax.dir";

	/* These are not used by LAX but useful for applications
	 * that use LAX
	 */
	/* The LAX main class might also be in lax.nl.java.launcher.main.class */  
	public final static String LAX_MAIN_CLASS = "lax.nl.java.launcher.main.class";
	/* The name of the the LAX method to run. This is usually main. */
	public final static String LAX_MAIN_METHOD = "lax.nl.java.launcher.main.method";
	public final static String CLASS_PATH = "lax.class.path";
	public final static String CURRENT_VM = "lax.nl.current.vm";

	public final static String STDOUT = "lax.stdout.redirect";
	public final static String STDERR = "lax.stderr.redirect";



	private Thread waitThread;
	private String[] nativeArgs;
	/**
	 * Captured at construction, before setStdOutStdErr can redirect System.out and System.err.
	 * This way launcher errors still reach the original console.
	 */
	private PrintStream originalSTDOUT = System.out;
	private PrintStream originalSTDERR = System.err;

	public LAX(String[] args) throws Throwable
	{
		if( args != null ){
			nativeArgs = new String[args.length];
			for( int i = 0; i < args.length; i++ ){
				nativeArgs[i] = com.zerog.common.java.lang.StringUtil.convertFromEscapedUnicode( args[i] );
			}
		}else{
			nativeArgs = null;
		}

		if( nativeArgs != null  && nativeArgs.length > 0 )
		{
			// Sanity test, does it end with .lax?
			if( nativeArgs[0].toUpperCase().endsWith(".LAX")){
				// Merged into the system properties so the application can read them with
				// System.getProperty. Existing system properties with the same key are
				// overwritten.
				Properties props = PropertiesUtil.loadProperties(new File(nativeArgs[0]));

				// Stick these within so they can be retreived via the usual 
				// System.getProperty(key) method; an unreadable file adds none, and
				// verifyProperty below reports what is missing.
				if (props != null)
					PropertiesUtil.mergeIntoProps(System.getProperties(), props);

			}// end sanity check for .lax file.

			// Checked after the merge, so these keys can also come from -D options when the first
			// argument is not a .lax file.
			if (!verifyProperty(MAIN_CLASS, nativeArgs[0]))
				return;

			if (!verifyProperty(MAIN_METHOD, nativeArgs[0]))
				return;

			// Merge the temporary properties file, if one was supplied, and delete it.
			if( nativeArgs.length > 1 && !nativeArgs[1].equals("lax_no_temp_file")){
				File tempProps = new File(nativeArgs[1]);
				if( tempProps != null && tempProps.exists()){
					Properties props = PropertiesUtil.loadProperties(new File(nativeArgs[1]));
					// The file is deleted as soon as it has been read.
					tempProps.delete();

					if (props != null)
						PropertiesUtil.mergeIntoProps(System.getProperties(), props);
				}// Check if exists
			}// Check for support

		}// End .lax check	
		else{
			originalSTDOUT.println("Path not supplied to properties file");		
			if (System.getProperty(MAIN_CLASS) == null)
				return;
		}

		// Check and set STDOUT and/or STDERR.
		String osName = System.getProperty("os.name").toLowerCase();
		// Redirection happens only on these systems; elsewhere stdout and stderr stay as they are.
		// This runs after the merges because the STDOUT and STDERR keys are read from the merged
		// properties.
		if ((osName.indexOf("unix")>-1) ||
			(osName.indexOf("irix")>-1) ||
			(osName.indexOf("netbsd")>-1) ||
			(osName.indexOf("freebsd")>-1) ||
			(osName.indexOf("bsdi")>-1) ||
			(osName.indexOf("bsd")>-1) ||
			(osName.indexOf("unixware")>-1) ||
			(osName.indexOf("aix")>-1) ||
			(osName.indexOf("dg/ux")>-1) ||
			(osName.indexOf("dgux")>-1) ||
			(osName.indexOf("linux")>-1) ||
			(osName.indexOf("machten")>-1) ||
			(osName.indexOf("nextstep")>-1) ||
			(osName.indexOf("rhapsody")>-1) ||
			(osName.indexOf("hp-ux")>-1) ||
			(osName.indexOf("hpux")>-1) ||
			(osName.indexOf("sunos")>-1) ||
			(osName.indexOf("solaris")>-1) ||
			(osName.indexOf("windows")>-1)) 
		{
			setStdOutStdErr();
		}
	

		// LIST PROPS.
		if (System.getProperty("LISTPROPS") != null)
		{
			// Printed to System.out after redirection, so the listing goes wherever stdout was
			// sent.
			PropertiesUtil.listProperties(System.out, System.getProperties());
		}

		// Disable Java Compiler
		if ("off".equals(System.getProperty("lax.java.compiler")) || 
			"off".equals(System.getProperty("lax.nl.java.compiler"))){
			Compiler.disable();
		}


		// Runs inside the constructor, so main returns only after the target method returns.
		launch();
	}

	/**
	 * For each stream: a missing or empty property discards output, and "console" in any case
	 * keeps the current stream. Any other value is a file path. If that file can't be opened,
	 * output falls back to out.txt or err.txt in the working directory.
	 */
	private void setStdOutStdErr(){
		String tempStr;
		if ((tempStr = System.getProperty(STDOUT)) != null)
		{
			if (tempStr.length() > 0){
				if (!(tempStr.toLowerCase().trim().equals("console")) &&
					!(tempStr.toLowerCase().trim().equals("")) ){
					try{
						System.setOut(new PrintStream(new FileOutputStream(tempStr)));
					}catch( FileNotFoundException fe ){
						// Can't write to file, no permissions? Just place the stdout into a file named out.txt.
						// This file will be placed relative to the working directory of the executable.
						try{
							System.setOut(new PrintStream(new FileOutputStream("out.txt")));
							System.out.println("Error redirecting stdout.  Output will be placed into 'out.txt' instead.");
						}catch( IOException ie ){
							ie.printStackTrace();
						}
					}catch( IOException ie ){
						ie.printStackTrace();
					}
				}


			}else{
				// Disable output
				System.setOut(new PrintStream(new NullOutputStream()));
			}
		}else{
			// Disable output
			System.setOut(new PrintStream(new NullOutputStream()));
		}// end stdout


		// STDERR.
		if ((tempStr = System.getProperty(STDERR)) != null){
			if (tempStr.length() > 0)
			{
				if (!(tempStr.toLowerCase().trim().equals("console")) &&
					!(tempStr.toLowerCase().trim().equals("")) ){
					// When stderr names the same path as stdout, it reuses the stdout stream.
					// Opening the file a second time would let the two streams overwrite each
					// other. The comparison is exact, so a difference only in case or spacing
					// opens a second stream.
					if( tempStr.equals(System.getProperty(STDOUT))){
						System.setErr(System.out);
					}else{
						try{
							System.setErr(new PrintStream(new FileOutputStream(tempStr)));
						}catch( FileNotFoundException fe ){
							// Can't write to file, no permissions? Just place the stderr into a file named err.txt.
							// This file will be placed relative to the working directory of the executable.
							try{
								System.setErr(new PrintStream(new FileOutputStream("err.txt")));
								System.err.println("Error redirecting stderr.  Output will be placed into 'err.txt' instead.");
							}catch( IOException ie){
								ie.printStackTrace();
							}
						}catch( IOException ie){
							ie.printStackTrace();
						}
					}
				}
			}else{
				// Disable output
				System.setErr(new PrintStream(new NullOutputStream()));
			}
		}else{
			// Disable output
			System.setErr(new PrintStream(new NullOutputStream()));
		}	// End STDERR
	}


	private void launch() throws Throwable
	{
		Properties props = System.getProperties();
		Class targetClass = null;
		String targetClassName = props.getProperty(MAIN_CLASS), targetMethodName;
		Method targetMethod = null;
		targetMethodName = props.getProperty(MAIN_METHOD);

		try
		{
			targetClass = Class.forName(targetClassName);
		}catch (ClassNotFoundException e){
			originalSTDERR.println("LAX: Could not find main class.");
			originalSTDERR.println("The class " + targetClassName +
				" must be public and");
			originalSTDERR.println(
				"have a public static void " + targetMethodName +
				"(String[]) method.");
			System.exit(-1);
		}

		try
		{
			// The target must take exactly one String[] parameter.
			Class[] argTypes = new Class[] { (new String[0]).getClass() };
			targetMethod =
			targetClass.getMethod(targetMethodName, argTypes);
		} catch (NoSuchMethodException e)
		{
			originalSTDERR.println("LAX: Method is inaccessible.");
			originalSTDERR.println("The class " + targetClassName +
				" must be public and");
			originalSTDERR.println(
				"have a public static void " + targetMethodName +
				"(String[]) method.");
			System.exit(-1);
		}

		try
		{
			// Parse out the arguments.
			String[] args = parseArgs(props.getProperty(CMD_LINE_ARGS));
			// A null target means the method must be static; an instance method throws
			// NullPointerException here. The array is wrapped in Object[] so it is passed as the
			// single argument rather than spread.
			targetMethod.invoke(null, new Object[] {args});
		} catch (IllegalAccessException e)
		{
			originalSTDERR.println("LAX: Method is inaccessible.");
			originalSTDERR.println("The class " + targetClassName +
				" must be public and");
			originalSTDERR.println(
				"have a public static void " + targetMethodName +
				"(String[]) method.");
			System.exit(-1);
		} catch (InvocationTargetException e)
		{
			e.getTargetException().printStackTrace(originalSTDERR);
			// Exceptions from the application are printed on the original stderr and rethrown
			// unchanged, so they propagate out of main.
			throw e.getTargetException();
		} catch (IllegalArgumentException e)
		{
			originalSTDERR.println("LAX: Method is inaccessible.");
			originalSTDERR.println("The class " + targetClassName +
				" must be public and");
			originalSTDERR.println(
				"have a public static void " + targetMethodName +
				"(String[]) method.");
			System.exit(-1);
		} catch (NullPointerException npe)
		{
			originalSTDERR.println("LAX: Method.invoke() threw NullPointerException:");
			(new Exception("Stack trace")).printStackTrace(originalSTDERR);
			npe.printStackTrace(originalSTDERR);
			originalSTDERR.println("LAX: exiting.");
			System.exit(-1);
		} catch (Exception e)
		{
			originalSTDERR.println("LAX: Method.invoke() threw Exception:");
			(new Exception("Stack trace")).printStackTrace(originalSTDERR);
			e.printStackTrace(originalSTDERR);
			originalSTDERR.println("LAX: exiting.");
			System.exit(-1);
		}
	} // End launch

	private boolean verifyProperty(String property, String file)
	{
		Properties props = System.getProperties();
		if (props.getProperty(property) == null)
		{
			originalSTDERR.println("The properties files is missing an essential property: " +property +
			". Please make sure it exists in the properties file: " + file);
			return false;
		}
		return true;
	} // End Verify Property.


	/**
	 * Splits CMD_LINE_ARGS with the quoting tokenizer. It returns an empty array, never null, when
	 * no arguments are configured.
	 */
	private String[] parseArgs(String cmdLineArgs){
		if (cmdLineArgs != null && (cmdLineArgs.length() > 0)){
			LAXQuotedStreamTokenizer st = new LAXQuotedStreamTokenizer(new StringReader(cmdLineArgs) );
			Vector v = new Vector();
			try
			{
				String tok;
				while ((tok = st.getNextToken()) != null)
				{
					// Only tokens of these three types are kept; all others are dropped.
					if (st.getType() == LAXQuotedStreamTokenizer.TT_WORD)
						v.addElement(tok);
					else if (st.getType() == LAXQuotedStreamTokenizer.TT_DOUBLE_QUOTED)
						v.addElement(tok);
					else if (st.getType() == LAXQuotedStreamTokenizer.TT_SINGLE_QUOTED)
						v.addElement(tok);
				}
			}catch (Exception ioe){
				// Tokens read before the failure are still used.
				ioe.printStackTrace(originalSTDERR);
			}
			if (v.size() > 0)
			{
				for (int i = 0; i < v.size(); i++)
				{
					Object o = v.elementAt(i);
					if (((String)o).equals("$CMD_LINE_ARGUMENTS$"))
					{
						// Insert here the main method args.
						for (int j = nativeArgs.length - 1; j > 1; j--){
							v.insertElementAt(nativeArgs[j], i);
						}
						v.removeElement(o);
					}
				}
			} else{
				return new String[] {};
			}
			String retArgs[] = new String[v.size()];
			for (int i = 0; i < v.size(); i++)
			{
				retArgs[i] = (String)v.elementAt(i);
			}
			return retArgs;
		}else{
			return new String[] {};
		}
		
		
		
	}

	/*
		Expects a fully qualified path to a .lax file as the first argument in the array.  
	*/
	public static void main(String[] args) throws Throwable
	{
		// args[0] is the .lax path and args[1] the temporary file or "lax_no_temp_file". Any
		// further arguments fill $CMD_LINE_ARGUMENTS$.
		new LAX(args);
	} // End Main



} // End Class LAX
