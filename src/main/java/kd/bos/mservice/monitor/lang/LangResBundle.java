/*
 * Resolves localized strings from UTF-8 .properties bundles on the classpath, with a default value
 * and optional MessageFormat arguments. get accepts only five locales and caches one bundle per
 * base-name-and-locale key. It returns the default whenever the bundle or the key is missing.
 * getResourceBundle loads through a custom ResourceBundle.Control that reads files as UTF-8. That
 * control falls back straight to the root bundle rather than to the JVM's default locale.
 */
package kd.bos.mservice.monitor.lang;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 多语言资源桶。
 */
public final class LangResBundle {

    private static final Log log = LogFactory.getLog(LangResBundle.class);

    /**
     * The constructor is private, so this is the only instance.
     */
    private static final LangResBundle instance = new LangResBundle();

    public static LangResBundle getInstance() {
        return instance;
    }


    /**
     * Keys take the form "baseName@locale", for example "msg@en_US" or "msg@root".
     */
    private final ConcurrentHashMap<String, ResourceBundle> cache = new ConcurrentHashMap<>();
    /**
     * Any other locale, such as Locale.FRENCH, skips the lookup and yields def.
     */
    private final List<Locale> allowLocale = Collections.unmodifiableList(Lists.newArrayList(Locale.ROOT, Locale.ENGLISH, Locale.US, Locale.SIMPLIFIED_CHINESE, Locale.CHINESE));


    private LangResBundle() {
    }

    public String get(final String baseName, final Locale locale, final String key, final String def, final Object... args) {
        Objects.requireNonNull(baseName, "Parameter baseName can not be null");
        Objects.requireNonNull(locale, "Parameter locale can not be null");
        Objects.requireNonNull(key, "Parameter key can not be null");
        String result = def;
        if (allowLocale.contains(locale)) {
            //baseName@locale
            String localString = locale.toString();
            if (locale.equals(Locale.ROOT)) {
                //ROOT 统一使用 root 字符串
                localString = "root";
            }
            String cacheKey = baseName + '@' + localString;
            ResourceBundle bundle = null;
            try {
                // If getBundle throws, computeIfAbsent stores nothing, so the load is retried on
                // the next call. A missing key makes getString throw MissingResourceException.
                // Both cases end with def as the result.
                bundle = cache.computeIfAbsent(cacheKey, k -> getResourceBundle(baseName, locale));
                result = bundle.getString(key);
            } catch (Exception ignore) {
                //忽略异常，使用默认值
            }
        }
        // Without arguments the text is returned unformatted, so quotes and braces stay literal.
        if (args == null || args.length == 0) {
            return result;
        }
        try {
            // Example: "Hello {0}" with argument "x" gives "Hello x". A malformed pattern throws
            // IllegalArgumentException, and the unformatted text is returned instead.
            return MessageFormat.format(result, args);
        } catch (IllegalArgumentException ignore) {
            return result;
        }
    }

    private ResourceBundle getResourceBundle(String baseName, Locale locale) {
        return ResourceBundle.getBundle(baseName, locale, new ResourceBundle.Control() {

            @Override
            public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IllegalAccessException, InstantiationException, IOException {
                // For "msg" and en_US this builds "msg_en_US" and then "msg_en_US.properties". The
                // format argument is ignored, so the same file is read whichever format getBundle
                // asks for.
                String bundleName = toBundleName(baseName, locale);
                String resourceName = toResourceName(bundleName, "properties");
                try (InputStream stream = loader.getResourceAsStream(resourceName)) {
                    // Returning null tells getBundle that this candidate does not exist, so the
                    // search moves on to the parent locale.
                    if (stream == null) {
                        return null;
                    }
                    // Wrapping the stream in a UTF-8 reader decodes the file as UTF-8, whatever
                    // the JDK's default encoding for properties files is.
                    return new PropertyResourceBundle(new InputStreamReader(stream, StandardCharsets.UTF_8));
                } catch (IOException ioException) {
                    log.debug("Cause an IOException when get resource bundle, baseName: " + baseName + " , locale: " + locale + ", detail message is: " + ioException.getMessage(), ioException);
                    // Errors are logged at debug level and rethrown, so get catches the failure
                    // and falls back to def.
                    throw ioException;
                } catch (RuntimeException runtimeException) {
                    log.debug("Cause an RuntimeException when get resource bundle, baseName: " + baseName + " , locale: " + locale + ", detail message is: " + runtimeException.getMessage(), runtimeException);
                    throw runtimeException;
                }
            }

            @Override
            public Locale getFallbackLocale(String baseName, Locale locale) {
                if (baseName == null) {
                    throw new NullPointerException();
                }
                // Example: for en_US with no matching files, the search goes to the root bundle
                // instead of the JVM default locale's bundle. For ROOT, returning null ends the
                // fallback chain.
                if (locale.equals(Locale.ROOT)) {
                    return null;
                }
                return Locale.ROOT;
            }
        });
    }
}
