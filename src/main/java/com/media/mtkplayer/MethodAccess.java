package com.media.mtkplayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls a public method by name and exact parameter types on an object whose class is known only
 * at run time. Failures come back unchecked: the method's own RuntimeException as it is, anything
 * else wrapped in an IllegalStateException.
 */
public final class MethodAccess {

	private MethodAccess() {
	}

	/**
	 * @param types the parameter types, null for none
	 * @param args the arguments, null for none
	 * @return what the method returns, boxed; null for void
	 */
	public static Object invoke(Object target, String name, Class<?>[] types, Object... args) {
		try {
			Method method = target.getClass().getMethod(name, types);
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(name, e.getCause());
		} catch (NoSuchMethodException | IllegalAccessException e) {
			throw new IllegalStateException(name, e);
		}
	}
}
