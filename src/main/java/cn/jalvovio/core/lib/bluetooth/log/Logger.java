/*
 * Wraps android.util.Log behind one global on/off switch. Each level offers a tag taken from an
 * object's simple class name, an explicit tag with a message and optional Throwable, or a tag with
 * varargs joined into one message. Each logging method returns Log's result when it writes and -1
 * when it skips. The one-argument i overloads use a shared default tag that setTag changes. The
 * long-named error, debug and info methods only forward to e, d and i.
 */
package cn.jalvovio.core.lib.bluetooth.log;

import android.util.Log;

public final class Logger {
	/**
	 * Checked on every call. Setting it to false makes every logging method return -1 without
	 * writing anything.
	 */
	public static boolean enabled = true;
	/**
	 * Process-wide default tag. Only i(Object) and i(String) use it, since every other overload
	 * takes its tag explicitly.
	 */
	private static String tag = "Log";

	private Logger() {
	}

	/**
	 * Concatenates the string forms of the given values, without separator.
	 * 
	 * @param args
	 *            - Values to join together.
	 * @return String - The resultant string.
	 */
	private static String joinArgs(Object... args) {
		// Null or empty args yield an empty message rather than nothing. Null elements are
		// skipped, so joinArgs("a", null, 1) gives "a1".
		if (args != null && args.length > 0) {
			StringBuilder builder = new StringBuilder();

			for (Object arg : args) {
				if (arg != null) {
					builder.append(arg.toString());
				}
			}

			return builder.toString();
		}
		return "";
	}
	
	public static int d(Object object, String string) {
		// The object must be non-null, because its runtime class supplies the tag: a call from
		// MainActivity logs under "MainActivity".
		return enabled ? Log.d(object.getClass().getSimpleName(), string) : -1;
    }
	
	/**
	 * A call whose first argument is a String binds here rather than to the Object overload, so
	 * that string becomes the tag. A null message is skipped and the method returns -1.
	 */
	public static int d(String tag, String string) {
		return enabled && string != null ? Log.d(tag, string) : -1;
    }
	
	public static int d(String tag, String string, Throwable throwable) {
        return enabled && string != null ? Log.d(tag, string, throwable) : -1;
    }
	
	public static int d(String tag, Object... args) {
		// The values are joined without separators: d("T", "x=", 5) logs "x=5" under tag T.
		return enabled ? Log.d(tag, joinArgs(args)) : -1;
    }
	
	public static int e(Object object, String string) {
		return enabled ? Log.e(object.getClass().getSimpleName(), string) : -1;
    }
	
	public static int e(String tag, String string) {
		return enabled && string != null ? Log.e(tag, string) : -1;
    }
	
	public static int e(String tag, String string, Throwable throwable) {
        return enabled && string != null ? Log.e(tag, string, throwable) : -1;
    }
	
	public static int e(String tag, Object... args) {
		return enabled ? Log.e(tag, joinArgs(args)) : -1;
    }
	
	/**
	 * Logs the object's toString under the shared tag; a null object is skipped and the method
	 * returns -1.
	 */
	public static int i(Object object) {
        return enabled && object != null ? Log.i(tag, object.toString()) : -1;
    }
	
	public static int i(Object object, String string) {
		return enabled ? Log.i(object.getClass().getSimpleName(), string) : -1;
    }
	
	public static int i(String string) {
        return enabled && string != null ? Log.i(tag, string) : -1;
    }
	
	public static int i(String tag, String string) {
		return enabled && string != null ? Log.i(tag, string) : -1;
    }
	
	public static int i(String tag, String string, Throwable throwable) {
        return enabled && string != null ? Log.i(tag, string, throwable) : -1;
    }
	
	public static int i(String tag, Object... args) {		
		return enabled ? Log.i(tag, joinArgs(args)) : -1;
    }

	public static void setTag(String tag) {
		// Changes the tag for all later i(Object) and i(String) calls from any thread.
		Logger.tag = tag;
	}
	
	public static int v(Object object, String string) {
		return enabled ? Log.v(object.getClass().getSimpleName(), string) : -1;
	}
	
	public static int v(String tag, String string) {
        return enabled && string != null ? Log.v(tag, string) : -1;
    }
	
	public static int v(String tag, String string, Throwable throwable) {
        return enabled && string != null ? Log.v(tag, string, throwable) : -1;
    }
	
	public static int v(String tag, Object... args) {
		return enabled ? Log.v(tag, joinArgs(args)) : -1;
	}

	public static int w(Object object, String string) {
		return enabled ? Log.w(object.getClass().getSimpleName(), string) : -1;
    }
	
	public static int w(String tag, String string) {
		return enabled && string != null ? Log.w(tag, string) : -1;
    }
	
	public static int w(String tag, String string, Throwable throwable) {
        return enabled && string != null ? Log.w(tag, string, throwable) : -1;
    }
	
	public static int w(String tag, Object... args) {
		return enabled ? Log.w(tag, joinArgs(args)) : -1;
    }

	/**
	 * error, debug and info are the long names of e, d and i.
	 */
	public static int error(String tag, String string) {
		return e(tag, string);
	}

	public static int error(String tag, Object... args) {
		// args is already an Object[], so this call resolves to the varargs e overload and is
		// joined in the same way.
		return e(tag, args);
	}

	public static int debug(String tag, String string) {
		return d(tag, string);
	}

	public static int info(String tag, String string) {
		return i(tag, string);
	}

	public static int info(String tag, Object... args) {
		return i(tag, args);
	}
}
