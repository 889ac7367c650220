/*
 * Converts server JSON replies into model objects with one shared Jackson ObjectMapper, held by a
 * lazily created singleton. parse() walks the top-level keys: a "gameData" object is unpacked key
 * by key, keys that name a public GameContext field go through gameDataValue(), and all others go
 * through value(). gameDataValue() takes a Jackson type from the GameContext field's declared
 * generic type by reflection. value() checks the path tables filled in the constructor and
 * otherwise recurses into objects, building dotted paths as it goes. A failed conversion is logged
 * and leaves null or the untyped value, so one bad key does not abort the whole reply.
 */
package com.belratix.base;

import android.util.Log;

import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.promotion.model.PromotionAdBarItem;
import com.belratix.dolphin.model.Expansion;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.Quest;
import com.belratix.dolphin.model.QuestTask;
import com.belratix.dolphin.model.ReceivedGiftItem;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdBillboard;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Turns server JSON into the game's model: JSON objects become StormHashMaps, and the values of the keys that
 * GameContext holds (at the top level of a reply and inside its "gameData") become the typed objects of the
 * GameContext field with the same name (userInfo -> UserInfo, board -> Board, marketTabs -> ArrayList<MarketTab>, ...).
 * Keys whose field type does not name the model class (StormHashMap fields, nested lists) are typed by JSON path.
 */
public class ModelObjectManagerJackson {
	public static final String GAME_DATA = "gameData";

	private static ModelObjectManagerJackson instance;

	private final ObjectMapper mapper;
	/** StormHashMaps of "<id>" -> model object, by JSON path. */
	private final HashMap<String, Class<?>> mapValueTypes = new HashMap<String, Class<?>>();
	/** Other typed values, by JSON path. */
	private final HashMap<String, JavaType> pathTypes = new HashMap<String, JavaType>();

	/**
	 * Synchronized so that two threads calling at once cannot each build a mapper; the constructor
	 * fills both tables before the instance is stored.
	 */
	public static synchronized ModelObjectManagerJackson instance() {
		if (instance == null) {
			instance = new ModelObjectManagerJackson();
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	protected ModelObjectManagerJackson() {
		mapper = new ObjectMapper();
		// Unknown JSON keys are skipped instead of failing, so the server may send fields the
		// model lacks, and a single value is accepted where a list is expected.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		mapper.configure(MapperFeature.USE_GETTERS_AS_SETTERS, false);
		mapper.configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);
		// Only public fields, public setters and public creators are seen; getters are never used,
		// so private state and computed getters take no part in reading or writing.
		mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
		mapper.setVisibility(PropertyAccessor.FIELD, Visibility.PUBLIC_ONLY);
		mapper.setVisibility(PropertyAccessor.SETTER, Visibility.PUBLIC_ONLY);
		mapper.setVisibility(PropertyAccessor.CREATOR, Visibility.PUBLIC_ONLY);

		SimpleModule module = new SimpleModule("StormHashMap");
		// Takes over Jackson's handling of every Object-typed value, including
		// readerFor(Object.class) below, so untyped JSON objects become StormHashMaps.
		module.addDeserializer(Object.class, new UntypedDeserializer());
		mapper.registerModule(module);
		mapper.addMixIn(Quest.class, QuestMixIn.class);
		mapper.addMixIn(DisplayNotice.class, NoticeMixIn.class);
		// NoticeMixIn uses JsonTypeInfo.Id.NAME without explicit names, so each registered subtype
		// is matched by its unqualified class name; an unknown or absent noticeType gives a
		// DisplayNotice.
		mapper.registerSubtypes(AnnouncementNotice.class, MandatoryNotice.class, SaleNotice.class, GiftSaleNotice.class);

		TypeFactory tf = mapper.getTypeFactory();
		// For "items" {"12": {...}}, the result is a StormHashMap whose key "12" maps to an Item
		// read from that object.
		mapValueTypes.put("items", Item.class);
		mapValueTypes.put("quests", Quest.class);
		mapValueTypes.put("cachedQuests", Quest.class);
		mapValueTypes.put("expansions", Expansion.class);
		// Keys are dotted paths built by value()'s recursion from a top-level or gameData key;
		// "ads.bar.ads" is the "ads" list inside "bar" inside "ads".
		pathTypes.put("mandatoryNotices", tf.constructCollectionType(ArrayList.class, DisplayNotice.class));
		pathTypes.put("news.receivedGifts", tf.constructCollectionType(ArrayList.class, ReceivedGiftItem.class));
		pathTypes.put("ads.bar.ads", tf.constructCollectionType(ArrayList.class, PromotionAdBarItem.class));
		pathTypes.put("ads.billboard.ads", tf.constructCollectionType(ArrayList.class, PromotionAdBillboard.class));
		pathTypes.put("ads.avatar.ads", tf.constructCollectionType(ArrayList.class, PromotionAdAvatar.class));
	}

	public StormHashMap parse(String json) throws IOException {
		// With no keys forced untyped, every GameContext key whose field has a specific type is
		// converted to that type.
		return parse(json, Collections.<String>emptySet());
	}

	/**
	 * Parses a reply. The GameContext keys named in untypedKeys stay StormHashMaps (for partial updates, see update()).
	 */
	public StormHashMap parse(String json, Set<String> untypedKeys) throws IOException {
		JsonNode root = mapper.readTree(json);
		// An empty reply, or one whose top level is an array or scalar, is rejected here rather
		// than returned as an empty map.
		if (root == null || !root.isObject()) {
			throw new IOException("reply is not a JSON object");
		}
		StormHashMap result = new StormHashMap();
		Iterator<Map.Entry<String, JsonNode>> fields = root.fields();
		while (fields.hasNext()) {
			Map.Entry<String, JsonNode> e = fields.next();
			String key = e.getKey();
			// gameData is unpacked one level, and each of its keys is passed to gameDataValue
			// whether or not it names a GameContext field; that method falls back to value() when
			// no field type applies.
			if (GAME_DATA.equals(key) && e.getValue().isObject()) {
				StormHashMap gameData = new StormHashMap();
				Iterator<Map.Entry<String, JsonNode>> data = e.getValue().fields();
				while (data.hasNext()) {
					Map.Entry<String, JsonNode> d = data.next();
					gameData.put(d.getKey(), gameDataValue(d.getKey(), d.getValue(), untypedKeys));
				}
				result.put(key, gameData);
			} else if (isGameContextKey(key)) {
				result.put(key, gameDataValue(key, e.getValue(), untypedKeys));
			} else {
				// Other top-level keys stay untyped unless their path appears in the constructor's
				// tables.
				result.put(key, value(key, e.getValue()));
			}
		}
		return result;
	}

	/** Writes {name: data.rootKey.name, ...} for the given names (the offline cache of the login's game data). */
	public void writeGameDataFields(String data, OutputStream out, String rootKey, String[] names) throws IOException {
		JsonNode root = mapper.readTree(data);
		// With a null or absent rootKey the whole document is the source; names missing from the
		// source are left out rather than written as null.
		JsonNode source = rootKey != null && root.has(rootKey) ? root.get(rootKey) : root;
		ObjectNode selected = mapper.createObjectNode();
		for (String name : names) {
			if (source.has(name)) {
				selected.set(name, source.get(name));
			}
		}
		// AUTO_CLOSE_TARGET is off, so the stream stays open and the caller must close it.
		mapper.writeValue(out, selected);
		out.flush();
	}

	/** Sets the public fields/setters of target named in values (a parsed, untyped JSON object). */
	public <T> T update(T target, StormHashMap values) throws IOException {
		// updateValue writes the given values onto the existing target, so fields not named in
		// values keep their current contents.
		return mapper.updateValue(target, values);
	}

	public boolean isGameContextKey(String key) {
		return gameContextField(key) != null;
	}

	private Object gameDataValue(String key, JsonNode node, Set<String> untypedKeys) {
		// JSON null is stored as JSONObject.NULL rather than Java null, so the key stays present
		// with a marker the caller can tell apart from a missing key.
		if (node.isNull()) {
			return JSONObject.NULL;
		}
		JavaType type = null;
		// Keys with their own path rules, and untyped keys, skip reflective typing so that value()
		// handles them even when GameContext declares a specific type for them.
		if (!pathTypes.containsKey(key) && !mapValueTypes.containsKey(key) && !untypedKeys.contains(key)) {
			type = gameContextFieldType(key);
		}
		if (type != null) {
			try {
				return mapper.readerFor(type).readValue(node);
			} catch (IOException e) {
				// A value that does not fit the field's type is logged and then kept untyped by
				// the fallback below, instead of failing the reply.
				Log.e("Storm8", "cannot read " + key + " as " + type + ": " + e.getMessage());
			}
		}
		return value(key, node);
	}

	private Object value(String path, JsonNode node) {
		try {
			JavaType type = pathTypes.get(path);
			if (type != null) {
				return mapper.readerFor(type).readValue(node);
			}
			Class<?> valueType = mapValueTypes.get(path);
			// Objects are rebuilt key by key so that each child's dotted path can be checked
			// against the tables; with a map value type each child is read as that class,
			// otherwise the child recurses. Arrays are not walked, so paths inside arrays are
			// never typed.
			if (node.isObject()) {
				StormHashMap map = new StormHashMap();
				Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
				while (fields.hasNext()) {
					Map.Entry<String, JsonNode> e = fields.next();
					map.put(e.getKey(), valueType != null ? model(path + "." + e.getKey(), valueType, e.getValue())
							: value(path + "." + e.getKey(), e.getValue()));
				}
				return map;
			}
			// Arrays and scalars at unlisted paths go through UntypedDeserializer.
			return mapper.readerFor(Object.class).readValue(node);
		} catch (IOException e) {
			Log.e("Storm8", "cannot read " + path + ": " + e.getMessage());
			// A failing path becomes null in its parent map, and its sibling keys are still
			// filled.
			return null;
		}
	}

	private Object model(String path, Class<?> type, JsonNode node) {
		try {
			return mapper.readerFor(type).readValue(node);
		} catch (IOException e) {
			// A bad entry is stored as null under its id, and the other entries of the map are
			// still read.
			Log.e("Storm8", "cannot read " + path + " as " + type.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}

	private static Field gameContextField(String key) {
		try {
			// getField finds only public fields, inherited ones included, so a non-public member
			// of GameContext never counts as a key.
			return GameContext.class.getField(key);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/** The type of GameContext's field, when it says more than a plain StormHashMap/Object/String does. */
	private JavaType gameContextFieldType(String key) {
		Field f = gameContextField(key);
		if (f == null) {
			return null;
		}
		Class<?> raw = f.getType();
		// These raw types say nothing more than the untyped path gives, and returning null lets
		// the path tables still type nested values.
		if (raw == Object.class || raw == String.class || raw == StormHashMap.class) {
			return null;
		}
		// The declared generic type keeps element types, so a list field yields model objects
		// rather than maps.
		return mapper.getTypeFactory().constructType(f.getGenericType());
	}

	/** Untyped JSON values: objects become StormHashMaps, arrays ArrayLists. */
	static class UntypedDeserializer extends StdDeserializer<Object> {
		private static final long serialVersionUID = 1L;

		UntypedDeserializer() {
			super(Object.class);
		}

		@Override
		public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
			JsonToken t = p.currentToken();
			switch (t) {
			case START_OBJECT:
			case FIELD_NAME:
			case END_OBJECT: {
				StormHashMap map = new StormHashMap();
				// The parser may stand on START_OBJECT, on the first FIELD_NAME, or on END_OBJECT
				// of an empty object; the first key is taken to match, and null yields an empty
				// map.
				String key = t == JsonToken.START_OBJECT ? p.nextFieldName() : (t == JsonToken.FIELD_NAME ? p.currentName() : null);
				while (key != null) {
					// Moves to the value's first token, which each case expects before the
					// recursive call.
					p.nextToken();
					map.put(key, deserialize(p, ctxt));
					key = p.nextFieldName();
				}
				return map;
			}
			case START_ARRAY: {
				ArrayList<Object> list = new ArrayList<Object>();
				while (p.nextToken() != JsonToken.END_ARRAY) {
					list.add(deserialize(p, ctxt));
				}
				return list;
			}
			case VALUE_STRING:
				return p.getText();
			case VALUE_NUMBER_INT:
				// getNumberValue keeps the narrowest integral type, so 5 becomes an Integer and a
				// larger id a Long or BigInteger.
				return p.getNumberValue();
			case VALUE_NUMBER_FLOAT:
				return p.getDoubleValue();
			case VALUE_TRUE:
				return Boolean.TRUE;
			case VALUE_FALSE:
				return Boolean.FALSE;
			case VALUE_EMBEDDED_OBJECT:
				return p.getEmbeddedObject();
			// VALUE_NULL and any other token become null.
			default:
				return null;
			}
		}
	}

	/** A notice names its class in "noticeType", e.g. "SaleNotice" (like a dialog's "dialogType"). */
	@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "noticeType", defaultImpl = DisplayNotice.class)
	abstract static class NoticeMixIn {
	}

	/** Quest.tasks maps "<index>" to QuestTask. */
	abstract static class QuestMixIn {
		/**
		 * Only the values are typed as QuestTask; the tasks map itself is still built as a
		 * StormHashMap.
		 */
		@JsonDeserialize(contentAs = QuestTask.class)
		public StormHashMap tasks;
	}
}
