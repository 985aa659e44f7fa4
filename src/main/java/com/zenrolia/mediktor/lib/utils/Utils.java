/*
 * Gathers static helpers used across the library: localized text, hashing, JSON through one shared
 * Gson, preferences, app info, HTML and word trimming, text-to-speech, and location comparison.
 * Stored objects go through toJson and fromJson, whose Gson has ValueListAdapterFactory registered
 * so that value lists keep their own fields. saveToSharedPreferencesAsJSON and
 * readFromSharedPreferencesAsJSON pair up through the class name used as key. Text-to-speech keeps
 * one engine in a static field, and each call to textToSpeech shuts the previous engine down
 * first.
 */
package com.zenrolia.mediktor.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableStringBuilder;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.model.vl.GenericVL;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Utils {

	/**
	 * Built once and shared by every call; Gson instances are thread-safe.
	 */
	private static final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ValueListAdapterFactory()).create();
	/**
	 * Two minutes in milliseconds, 120000, the window isBetterLocation uses for a much newer or
	 * much older location.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	/**
	 * The one engine in use; endTTS stops it and clears the field.
	 */
	private static TextToSpeech textToSpeech;

	/** The localized text of a key, from the localization the server sent. */
	public static String getText(String key) {
		return MediktorCoreApp.getInstance().getLocalization().getText(key);
	}

	/** Replaces every occurrence of the placeholder; a null value leaves an empty string. */
	public static String replaceText(String text, String placeholder, String value) {
		if (text == null || placeholder == null) {
			return text;
		}
		// String.replace is literal, not a regular expression. Example: replaceText("Hi %name%",
		// "%name%", null) gives "Hi ".
		return text.replace(placeholder, value == null ? "" : value);
	}

	public static String getDeviceID() {
		return MediktorCoreApp.getInstance().getDeviceId();
	}

	public static String MD5(String text) {
		if (text == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
			// BigInteger with sign 1 keeps the value positive, and %032x pads with zeros, so a
			// hash starting with zero bytes still gives 32 hex digits.
			return String.format("%032x", new BigInteger(1, hash));
		} catch (Exception e) {
			// A failure here becomes an unchecked exception, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			// Any parse error prints its trace and returns null, so callers see a corrupt stored
			// value as an absent one.
			e.printStackTrace();
			return null;
		}
	}

	/** Keeps the object as JSON in the library's preferences, under its class name. */
	public static void saveToSharedPreferencesAsJSON(GenericVO object) {
		SharedPreferences prefs = MediktorCoreApp.getInstance().getSharedPreferences();
		// commit writes synchronously and blocks the calling thread. The key is the runtime class
		// name, so reading back with another class, such as a superclass, finds nothing.
		prefs.edit().putString(object.getClass().getName(), toJson(object)).commit();
	}

	public static <T> T readFromSharedPreferencesAsJSON(Class<T> cls) {
		SharedPreferences prefs = MediktorCoreApp.getInstance().getSharedPreferences();
		// An absent key gives null, and fromJson then returns null.
		return fromJson(prefs.getString(cls.getName(), null), cls);
	}

	public static String getAppPackage(Context context) {
		return context.getApplicationContext().getPackageName();
	}

	public static String getAppVersionName(Context context) {
		try {
			// A package that cannot be found gives null instead of an exception.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Delegates to getAppVersionName, using the activity only as a Context.
	 */
	public static String getAppVersion(FragmentActivity activity) {
		return getAppVersionName(activity);
	}

	public static String getAppName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		CharSequence label = context.getPackageManager().getApplicationLabel(info);
		return label != null ? label.toString() : null;
	}

	public static Spanned fromHtml(String html) {
		// Null becomes an empty text; this two-argument form of Html.fromHtml needs API level 24
		// or higher.
		return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
	}

	/** Drops the line feeds that fromHtml leaves at the end of the text. */
	public static Spanned trimLF(Spanned text) {
		if (text == null) {
			return null;
		}
		int end = text.length();
		// Any trailing whitespace is dropped, not only line feeds, and the spans of the part kept
		// are preserved. Example: "Fever\n\n" has length 7 and is cut to 5.
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return new SpannableStringBuilder(text, 0, end);
	}

	/** The text cut after the given number of words, with an ellipsis when it was longer. */
	public static String getWordsTo(int words, String text) {
		if (text == null) {
			return "";
		}
		// Example: getWordsTo(2, "  sore  throat and cough") splits the trimmed text into four
		// parts and returns "sore throat...". When there are no more parts than words, the
		// original text comes back untrimmed.
		String[] parts = text.trim().split("\\s+");
		if (parts.length <= words) {
			return text;
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < words; i++) {
			if (i > 0) {
				result.append(' ');
			}
			result.append(parts[i]);
		}
		return result.append("...").toString();
	}

	/** Lower case, without accents and surrounding blanks. */
	public static String normalizeString(String text) {
		if (text == null) {
			return "";
		}
		// NFD splits accented letters into a base letter and combining marks, which \p{M} removes.
		// Locale.ROOT keeps lower-casing independent of the device language. Example: "  Éclair "
		// gives "eclair".
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
				.toLowerCase(Locale.ROOT).trim();
	}

	public static int getScreenOrientation() {
		// Gives a Configuration constant such as ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
		return MediktorCoreApp.getInstance().getAppContext().getResources().getConfiguration().orientation;
	}

	public static void textToSpeech(final String text) {
		// The previous engine is shut down first, so only one engine speaks and its resources are
		// released.
		endTTS();
		final Context context = MediktorCoreApp.getInstance().getAppContext();
		// Speaking waits for onInit, since the engine is not ready when the constructor returns.
		textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				// The null check skips speaking when endTTS cleared the field before the engine
				// finished starting.
				if (status == TextToSpeech.SUCCESS && textToSpeech != null) {
					// QUEUE_FLUSH drops anything still queued on the engine.
					textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "mediktor");
				}
			}
		});
	}

	public static void endTTS() {
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
			textToSpeech = null;
		}
	}

	/**
	 * Whether a new fix should replace the current one: newer by more than two minutes, or not
	 * older and at least as accurate, or newer and not much less accurate from the same provider.
	 */
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		// Example: a location 3 minutes newer gives 180000 > 120000 and wins at once; one 3
		// minutes older loses at once.
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		if (timeDelta > TWO_MINUTES) {
			return true;
		}
		if (timeDelta < -TWO_MINUTES) {
			return false;
		}
		// Accuracy is a radius in metres, so lower is better, and the difference is truncated to
		// whole metres. Example: 15.7 against 15.2 gives 0.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isNewer = timeDelta > 0;
		// A more accurate location within the window wins even when it is older.
		if (accuracyDelta < 0) {
			return true;
		}
		if (isNewer && accuracyDelta == 0) {
			return true;
		}
		boolean sameProvider = location.getProvider() == null
				? currentBestLocation.getProvider() == null
				: location.getProvider().equals(currentBestLocation.getProvider());
		// Example: a location 30 seconds newer from the same provider and 150 m less accurate is
		// taken; at 250 m less accurate it is not.
		return isNewer && accuracyDelta <= 200 && sameProvider;
	}

	/**
	 * Writes a value list as an object of its fields (its items among them) rather than as a bare
	 * array, so that the list's own data survives a round trip through JSON.
	 */
	static class ValueListAdapterFactory implements TypeAdapterFactory {

		@Override
		public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
			final Class<? super T> rawType = type.getRawType();
			// Returning null tells Gson this factory does not handle the type, so every other type
			// keeps its usual adapter.
			if (!GenericVL.class.isAssignableFrom(rawType)) {
				return null;
			}
			// The tree built below is written and read through Gson's own JsonElement adapter, so
			// the writer's settings still apply.
			final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
			return new TypeAdapter<T>() {
				@Override
				public void write(JsonWriter out, T value) throws IOException {
					if (value == null) {
						out.nullValue();
						return;
					}
					JsonObject object = new JsonObject();
					try {
						// Fields come from the runtime class, so a subclass's fields are written
						// too; null fields are omitted.
						for (Field field : fieldsOf(value.getClass())) {
							Object fieldValue = field.get(value);
							if (fieldValue != null) {
								// The resolved field type lets generic fields, such as the list of
								// items, be serialized with their element type.
								object.add(field.getName(), gson.toJsonTree(fieldValue, fieldType(value.getClass(), field)));
							}
						}
					} catch (IllegalAccessException e) {
						throw new IOException(e);
					}
					elements.write(out, object);
				}

				@Override
				@SuppressWarnings("unchecked")
				public T read(JsonReader in) throws IOException {
					JsonElement element = elements.read(in);
					// Anything but a JSON object, a bare array or JSON null among them, reads as
					// null.
					if (element == null || !element.isJsonObject()) {
						return null;
					}
					JsonObject object = element.getAsJsonObject();
					try {
						// newInstance needs an accessible no-argument constructor; any reflective
						// or parse failure reaches Gson as an IOException.
						T value = (T) rawType.newInstance();
						for (Field field : fieldsOf(rawType)) {
							// Fields absent from the JSON keep the values the constructor gave
							// them.
							if (object.has(field.getName())) {
								field.set(value, gson.fromJson(object.get(field.getName()), fieldType(rawType, field)));
							}
						}
						return value;
					} catch (Exception e) {
						throw new IOException(e);
					}
				}
			};
		}

		static List<Field> fieldsOf(Class<?> type) {
			List<Field> fields = new ArrayList<Field>();
			// Walks from the class up to, but not including, Object, subclass fields first, so
			// fields inherited from GenericVL and its parents are included.
			for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
				for (Field field : current.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					// Static and transient fields are skipped, the same exclusions Gson makes by
					// default.
					if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
						// Lets private fields be read and written.
						field.setAccessible(true);
						fields.add(field);
					}
				}
			}
			return fields;
		}

		static Type fieldType(Class<?> owner, Field field) {
			// Gson's internal resolver replaces type variables in the field's declared type with
			// what the owner class binds them to; for example, a field typed with a variable that
			// a subclass fixes to a concrete item class gets that class.
			return $Gson$Types.resolve(owner, owner, field.getGenericType());
		}
	}
}
