/*
 * Prints, merges and loads java.util.Properties. LAX copies a loaded file into the system
 * properties with loadProperties and mergeIntoProps.
 */
package com.zerog.common.java.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;

public class PropertiesUtil
{
	/**
	 * Prints one name=value line for each name, including names from defaults, sorted
	 * case-insensitively.
	 */
	public static void listProperties(
		PrintStream ps, Properties unorderedProperties)
	{
		String[] propertyNames =
		    com.zerog.common.java.lang.StringUtil.orderStrings(
			unorderedProperties.propertyNames(), false);
		for (int i = 0; i < propertyNames.length; i++)
		{
			String name = propertyNames[i];
			String value =
			    unorderedProperties.getProperty(name);
			ps.println(name + "=" + value);
		}
	}

	/**
	 * Returns a copy of props1 with every property of props2 put on top, defaults included, so
	 * props2 wins on a shared name. props1 is left unchanged.
	 */
	public static Properties mergeProps(
		Properties props1,
		Properties props2)
	{
		Properties props;
		props = (Properties)props1.clone();
		Enumeration propNames = props2.propertyNames();
		while (propNames.hasMoreElements())
		{
			String propName = (String)propNames.nextElement();
			Object value = props2.getProperty(propName);
			props.put(propName, value);
		}
		return props;
	}

	/**
	 * Works like mergeProps but changes destProps in place.
	 */
	public static void mergeIntoProps(
		Properties destProps,
		Properties srcProps)
	{
		Enumeration propNames = srcProps.propertyNames();
		while (propNames.hasMoreElements())
		{
			String propName = (String)propNames.nextElement();
			Object value = srcProps.getProperty(propName);
			destProps.put(propName, value);
		}
	}

	/**
	 * Returns null on any IOException, including a missing file.
	 */
	public static Properties loadProperties(File propFile) {
		Properties props = new Properties();
		try {
			InputStream inputStream = new FileInputStream(propFile);
			props.load(inputStream);
			inputStream.close();
		} catch (IOException ioe) {
			return null;
		}
		return props;
	}
}
