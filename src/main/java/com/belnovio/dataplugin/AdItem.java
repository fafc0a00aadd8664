/*
 * Plain data holder for one preview ad: the background loader fills its public fields, and the
 * region list and the two per-region maps are filled together.
 */
package com.belnovio.dataplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One preview ad of the preview-ad list, with the regions it shows in. */
public class AdItem {
	public String id;
	public String url;
	public String mzUrl;
	public String bp;
	public String text;
	public long startTime;
	public long endTime;
	public int count;
	public int percent;
	public int state;
	/**
	 * Region names in load order; weights and percents are keyed by the same names, as the load
	 * test reads them.
	 */
	public final List<String> regions = new ArrayList<String>();
	public final Map<String, Integer> weights = new HashMap<String, Integer>();
	public final Map<String, Integer> percents = new HashMap<String, Integer>();
}
