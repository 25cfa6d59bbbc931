// Stand-in for the host app's analytics parameter set: named values, each with its slot index.
package com.calbedor.mainlib.business.analysis;

import java.util.LinkedHashMap;
import java.util.Map;

public class UmsParams {
	private final Map<String, String> values = new LinkedHashMap<String, String>();
	private final Map<String, Integer> slots = new LinkedHashMap<String, Integer>();

	public void put(String key, String value, int slot) {
		values.put(key, value);
		slots.put(key, slot);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append(e.getKey()).append('[').append(slots.get(e.getKey())).append("]=").append(e.getValue());
		}
		return sb.append('}').toString();
	}
}
