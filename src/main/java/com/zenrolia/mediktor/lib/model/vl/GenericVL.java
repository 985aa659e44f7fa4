package com.zenrolia.mediktor.lib.model.vl;

import android.content.SharedPreferences;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list of value objects that is itself a message of the bus: it is loaded from a reply (a JSON
 * array, or an object holding one) and published whole. The items are kept in a field, so the
 * list's own fields travel with it when it is written to JSON (see Utils).
 */
@SuppressWarnings("serial")
public abstract class GenericVL<T extends Serializable> extends GenericVO implements List<T> {

	private static final String SINCE_DATE_KEY = ".sinceDate";

	protected ArrayList<T> items = new ArrayList<T>();

	/** A new, empty item of the list's type, to load one element of a reply into. */
	protected abstract T newItem();

	/** The key of the array inside a reply object; replies may also be the array itself. */
	protected String getJsonListKey() {
		return "list";
	}

	@Override
	public void loadDataFromService(String webServiceType, Object root) throws Exception {
		super.loadDataFromService(webServiceType, root);
		if (hasError()) {
			return;
		}
		JSONArray array = null;
		if (root instanceof JSONArray) {
			array = (JSONArray) root;
		} else if (root instanceof JSONObject) {
			JSONObject object = (JSONObject) root;
			loadListDataFromService(webServiceType, object);
			array = object.optJSONArray(getJsonListKey());
		}
		if (array == null) {
			return;
		}
		ArrayList<T> loaded = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			T item = newItem();
			if (item instanceof GenericVO) {
				((GenericVO) item).loadDataFromService(webServiceType, array.get(i));
			}
			loaded.add(item);
		}
		items = loaded;
	}

	/** Reads the list's own fields (totals, pagination) from a reply object. */
	protected void loadListDataFromService(String webServiceType, JSONObject root) throws Exception {
	}

	public JSONArray toMdkApiJsonArray() throws JSONException {
		JSONArray array = new JSONArray();
		for (T item : items) {
			array.put(item instanceof GenericVO ? ((GenericVO) item).toMdkApiJson() : item);
		}
		return array;
	}

	public GenericVO getInnerObject() {
		return this;
	}

	// List behaviour

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public T get(int index) {
		return items.get(index);
	}

	public T set(int index, T item) {
		return items.set(index, item);
	}

	public boolean add(T item) {
		return items.add(item);
	}

	public void add(int index, T item) {
		items.add(index, item);
	}

	public boolean addAll(Collection<? extends T> other) {
		return items.addAll(other);
	}

	public boolean addAll(int index, Collection<? extends T> other) {
		return items.addAll(index, other);
	}

	public T remove(int index) {
		return items.remove(index);
	}

	public boolean remove(Object item) {
		return items.remove(item);
	}

	public void clear() {
		items.clear();
	}

	public int indexOf(Object item) {
		return items.indexOf(item);
	}

	public boolean contains(Object item) {
		return items.contains(item);
	}

	public List<T> subList(int from, int to) {
		return items.subList(from, to);
	}

	public int lastIndexOf(Object item) {
		return items.lastIndexOf(item);
	}

	public boolean containsAll(Collection<?> other) {
		return items.containsAll(other);
	}

	public boolean removeAll(Collection<?> other) {
		return items.removeAll(other);
	}

	public boolean retainAll(Collection<?> other) {
		return items.retainAll(other);
	}

	public Object[] toArray() {
		return items.toArray();
	}

	public <A> A[] toArray(A[] array) {
		return items.toArray(array);
	}

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}

	public ListIterator<T> listIterator() {
		return items.listIterator();
	}

	public ListIterator<T> listIterator(int index) {
		return items.listIterator(index);
	}

	// Incremental sync: the date of the last sync of a list type, kept in the preferences.

	protected static long getSinceDate(Class<?> listClass) {
		return MediktorCoreApp.getInstance().getSharedPreferences().getLong(listClass.getName() + SINCE_DATE_KEY, 0L);
	}

	protected static void saveSinceDate(Class<?> listClass, long sinceDate) {
		MediktorCoreApp.getInstance().getSharedPreferences().edit()
				.putLong(listClass.getName() + SINCE_DATE_KEY, sinceDate).commit();
	}

	protected static void removeSinceDate(Class<?> listClass) {
		SharedPreferences prefs = MediktorCoreApp.getInstance().getSharedPreferences();
		prefs.edit().remove(listClass.getName() + SINCE_DATE_KEY).commit();
	}
}
