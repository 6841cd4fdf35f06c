// Stand-in for the platform's logging framework: hands every call on to SLF4J.
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {
	private final Logger logger;

	Log(Logger logger) {
		this.logger = logger;
	}

	public void error(String format, Object... args) {
		logger.error(format, args);
	}

	public void warn(String format, Object... args) {
		logger.warn(format, args);
	}

	public void debug(String msg, Throwable t) {
		logger.debug(msg, t);
	}
}
