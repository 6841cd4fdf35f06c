// Stand-in for the platform's JSON utilities: hands on to Jackson.
package kd.bos.util;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;

public class JSONUtils {
	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Reads json as a type; with ignoreUnknown, fields that the type lacks are skipped.
	 */
	public static <T> T cast(String json, Class<T> type, boolean ignoreUnknown) throws IOException {
		ObjectReader reader = mapper.readerFor(type);
		return (ignoreUnknown ? reader.without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES) : reader)
				.readValue(json);
	}
}
