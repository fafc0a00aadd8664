/*
 * The two entry points a host uses to call a data plug-in: positional arguments or a map.
 */
package com.belnovio.dataplugin;

import java.util.Map;

/** What the TV app calls on a data plug-in. */
public interface DataPlugin {
	Object call(Object[] args);

	Object callWithMap(Map map);
}
