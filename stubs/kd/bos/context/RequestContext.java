// Stand-in for the platform's request context: the context bound to the current thread.
package kd.bos.context;

public class RequestContext {
	private static final ThreadLocal<RequestContext> current = new ThreadLocal<>();

	private String accountId;

	/**
	 * The context bound to the current thread, or null when none is.
	 */
	public static RequestContext get() {
		return current.get();
	}

	/**
	 * Binds a context to the current thread; the platform does this for each request.
	 */
	public static void set(RequestContext context) {
		current.set(context);
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
