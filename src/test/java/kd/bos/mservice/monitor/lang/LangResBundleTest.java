/*
 * Checks the order in which LangResBundle looks up a key in the bundle i18n.msg: first the
 * locale's own bundle, then the root bundle, then the def text. In every case the {0} placeholders
 * are filled from the trailing arguments.
 */
package kd.bos.mservice.monitor.lang;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class LangResBundleTest {
	private final LangResBundle bundle = LangResBundle.getInstance();

	@Test
	void readsTheBundleOfAnAllowedLocale() {
		assertEquals("你好 Ann", bundle.get("i18n.msg", Locale.SIMPLIFIED_CHINESE, "greeting", "def", "Ann"));
		// no en_US bundle: the root one
		assertEquals("Hello Ann", bundle.get("i18n.msg", Locale.US, "greeting", "def", "Ann"));
		// zh_CN lacks the key, so the root bundle's is read
		assertEquals("Goodbye", bundle.get("i18n.msg", Locale.SIMPLIFIED_CHINESE, "farewell", "def"));
	}

	@Test
	void answersDefOtherwise() {
		// Locale.FRANCE gets def even though the root bundle holds greeting, while Locale.US falls
		// back to the root bundle, so a locale outside the allowed set skips the bundles
		// altogether.
		assertEquals("def Ann", bundle.get("i18n.msg", Locale.FRANCE, "greeting", "def {0}", "Ann"));
		assertEquals("def", bundle.get("i18n.msg", Locale.US, "no.such.key", "def"));
		// A base name that has no bundle at all gives def.
		assertEquals("def", bundle.get("i18n.none", Locale.US, "greeting", "def"));
	}
}
