/*
 * Base class for the static-data tables. load reads staticdata/<fileName>.json from the internal
 * files and takes the array stored under the top-level key equal to fileName. Jackson turns that
 * array into a list of clazz, and each row goes into an insertion-ordered map keyed by its public
 * int id field. Subclasses can change each row through custom before it is stored. The map is
 * filled at most once per holder.
 */
package com.quatera.school.entity.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.school.framework.Logger;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

public abstract class AbstractHolder<T> {
	protected final OrderedMap<Integer, T> map = new OrderedMap<>(1000);

	private final String fileName;
	private final Class<T> clazz;

	private boolean isLoaded = false;

	public AbstractHolder(String fileName, Class<T> clazz) {
		this.fileName = fileName;
		this.clazz = clazz;
	}

	@SuppressWarnings("unchecked")
	public void load() throws IOException {
		// After a successful load, later calls return at once, so a holder is never reloaded.
		if (isLoaded) {
			return;
		}
		Logger.debug("static data loading ... " + fileName + ".json");
		try {
			map.clear();
			String json = Gdx.files.internal("staticdata/" + fileName + ".json").readString("UTF-8");
			ObjectMapper mapper = new ObjectMapper();
			JsonNode rootNode = mapper.readTree(json);
			List<T> datalist = (List<T>) mapper.convertValue(rootNode.get(fileName), mapper.getTypeFactory().constructCollectionType(List.class, clazz));
			// Reflection requires T to declare a public field named id that can be read as an int;
			// otherwise load fails with an IOException.
			Field fid = clazz.getField("id");
			for (T data : datalist) {
				custom(data);
				int id = fid.getInt(data);
				// A repeated id replaces the earlier row but keeps the earlier row's position in
				// the ordered map.
				map.put(id, data);
			}
			Logger.debug("  done / rows count=" + datalist.size());
			isLoaded = true;
		} catch (Exception e) {
			Logger.debug(e.getMessage(), e);
			// Every failure is wrapped in an IOException and isLoaded stays false, so a later call
			// reads the file again from an empty map.
			throw new IOException(e);
		}
	}

	public Array<T> findAll() {
		Array<T> values = new Array<>(1000);
		values.addAll(map.values().toArray());
		// Sorting requires T to implement Comparable; all the row classes here compare by id
		// except AnimationTitle.
		values.sort();
		return values;
	}

	public T findById(int id) {
		return map.get(id);
	}

	protected void custom(T data) {
	}
}
