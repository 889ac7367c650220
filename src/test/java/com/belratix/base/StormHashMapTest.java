package com.belratix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/** The getters on server JSON as ModelObjectManagerJackson parses it. */
public class StormHashMapTest {
	@Test
	public void gettersConvertJsonValuesTheWayCallersReadThem() throws Exception {
		StormHashMap map = ModelObjectManagerJackson.instance().parse("{\"count\": 12, \"time\": 1700000000123,"
				+ " \"price\": 0.99, \"whole\": 2.0, \"text\": \" Lea \", \"digits\": \"42\", \"yes\": true, \"none\": null,"
				+ " \"nested\": {\"profileId\": 1002, \"ids\": [1, \"2\"]}}");

		assertEquals(12, map.getInt("count"));
		assertEquals(12L, map.getLong("count"));
		assertEquals(12f, map.getFloat("count"), 0);
		assertEquals("12", map.getString("count"));
		assertEquals(1700000000123L, map.getLong("time"));
		assertEquals(0.99f, map.getFloat("price"), 1e-6);
		assertEquals(0, map.getInt("price"));
		assertEquals("2", map.getString("whole"));
		assertEquals("0.99", map.getString("price"));
		assertEquals(42, map.getInt("digits"));
		assertEquals(" Lea ", map.getString("text"));
		assertEquals("Lea", map.getName("text"));
		assertTrue(map.getBoolean("yes"));
		assertTrue(map.getBoolean("count"));

		for (String absent : new String[] { "none", "missing" }) {
			assertEquals(0, map.getInt(absent));
			assertEquals(0L, map.getLong(absent));
			assertEquals(0f, map.getFloat(absent), 0);
			assertFalse(map.getBoolean(absent));
			assertNull(map.getString(absent));
			assertEquals("", map.getName(absent));
			assertNull(map.getArray(absent));
			assertNull(map.getDictionary(absent));
			assertSame(StormHashMap.EMPTY_MAP, map.getDictionary(absent, StormHashMap.EMPTY_MAP));
			assertSame(Collections.emptyList(), map.getArray(absent, Collections.emptyList()));
		}

		StormHashMap nested = map.getDictionary("nested");
		assertEquals("1002", nested.getString("profileId"));
		List<?> ids = nested.getArray("ids");
		assertEquals(2, ids.size());
		assertEquals(1, ((Number) ids.get(0)).intValue());
		assertEquals("2", ids.get(1));
		assertNull("a list is not a map", nested.getDictionary("ids"));
		assertNull("a map is not a list", map.getArray("nested"));
	}
}
