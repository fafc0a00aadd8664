/*
 * Immutable wrapper around the loaded DB config's JSON object, kept in DbConfigHolder.config.
 */
package com.belnovio.dataplugin;

import org.json.JSONObject;

/** The DB config that DbConfigLoader loaded. */
public final class DbConfig {
	public final JSONObject json;

	public DbConfig(JSONObject json) {
		this.json = json;
	}
}
