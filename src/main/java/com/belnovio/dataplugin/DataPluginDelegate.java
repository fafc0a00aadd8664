/*
 * Finds a public static method of Utility through reflection and invokes it, so callers can reach
 * host helpers they can't link against directly.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.util.Utility;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/** Calls into the host by name, so that the plug-in runs on hosts that lack a method. */
final class DataPluginDelegate {
	/** Calls the host's public static method of that name and argument count; null when the host has none. */
	static Object staticCallMethod(String name, Object[] args) throws Exception {
		for (Method m : Utility.class.getMethods()) {
			// The first method with a matching name and count wins; argument types are not
			// compared, so a type mismatch shows up as an exception from invoke.
			if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers()) && m.getParameterTypes().length == args.length) {
				return m.invoke(null, args);
			}
		}
		return null;
	}
}
