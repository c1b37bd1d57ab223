/*
 * Calls methods by reflection. MethodFinder picks the first method matching a predicate in the
 * target's class hierarchy, which is then made accessible and invoked with the given arguments.
 * Overloads build name, or name plus exact parameter types, predicates, and setProperty and
 * getProperty add name prefixes from STRINGS. MethodInvoker binds a predicate and argument list
 * into a reusable function.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Arrays;

public class MethodInvoker <T> extends UnaryFunction<Object, T> {

	private final UnaryPredicate<? super Method> predicate;
	private final Object[] args;
	private static final String[] STRINGS = {decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars(""))};

	public static <T> T invoke(Object obj, UnaryPredicate<? super Method> predicate, Object... params) throws ReflectionException {
		try {
			// A Class target searches that class and is passed as the receiver, which only suits
			// static methods.
			Method method = MethodFinder.find((obj instanceof Class) ? (Class)obj : obj.getClass(), predicate);
			method.setAccessible(true);
			// An exception thrown by the called method arrives as InvocationTargetException. Like
			// a missing method (null from find), it is caught and rethrown as ReflectionException.
			return (T)method.invoke(obj, params);
		}
		catch(Exception e) {
			throw new ReflectionException(e);
		}
	}

	public static <T> T invoke(Object obj, String methodName, Class[] paramTypes, Object... params) throws ReflectionException {
		// Matching exact parameter types as well as the name separates overloads, which name
		// matching alone cannot.
		return invoke(obj, new MethodNameEquals(methodName).and(new MethodParametersEqual(paramTypes)), params);
	}

	public static <T> T invoke(Object obj, String methodName, Object... params) throws ReflectionException {
		// With overloads of the same name, the chosen method is whichever find reaches first. It
		// need not accept the given arguments.
		return invoke(obj, new MethodNameEquals(methodName), params);
	}

	public static void setProperty(Object obj, String property, Object value) throws ReflectionException {
		// The prefix and property are joined and used as a regular expression over the whole name.
		// The value is the only argument.
		invoke(obj, STRINGS[4] + property, value);
	}

	public static <T> T getProperty(Object obj, String property, Object value) throws ReflectionException {
		// Either prefix plus the property name may match. The value is still passed as an argument
		// to the method that is found.
		return invoke(obj, new MethodNameEquals(STRINGS[3]+ property).or(new MethodNameEquals(STRINGS[2]+ property)), value);
	}

	public MethodInvoker(UnaryPredicate<? super Method> predicate, Object... args) {
		Assert.notNull(predicate);
		this.predicate = predicate;
		// The same argument array is reused on every evaluate call.
		this.args = args;
	}

	public T evaluate(Object obj) {
		try {
			return invoke(obj, predicate, args);
		}
		catch(Exception e) {
			throw new IllegalArgumentException(e);   
		}
	}
	
	@Override
	public String toString() {
		// Arrays.asList gives a readable list of the arguments inside the text.
		return STRINGS[1] +predicate+ STRINGS[0] +Arrays.asList(args)+ '}';
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Changes only a one-character string, using a fixed mask.
			chars[0] ^= 0x6b;
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String decode(char[] chars) {
		// Each character uses the key at i % 5, cycling five keys.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 43;
					break;
				case 1:
					key = 53;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 65;
					break;
				default:
					key = 107;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
