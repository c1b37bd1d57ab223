/*
 * Locates Method objects by predicate. find searches declared methods from the given class up
 * through its superclasses and returns the first match or null. findSetters and findGetters filter
 * the public methods of a class by name patterns held in STRINGS, combined with a caller
 * predicate. An instance stores a predicate so find can be used as a function. toString uses the
 * last decoded string as its prefix.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.Assert;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.functor.UnaryPredicate;

import java.lang.reflect.Method;
import java.util.Collection;

public class MethodFinder extends UnaryFunction<Class, Method> {

	private final UnaryPredicate<? super Method> predicate;
	private static final String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars(""))};

	public static Method find(Class clazz, UnaryPredicate<? super Method> predicate) {
		if (clazz == null) return null;
		// Declared methods cover every access level but not inherited ones. The order
		// getDeclaredMethods returns them in is not specified, so among several overloads that
		// match, which one wins is not defined.
		Method method = Algorithms.find(clazz.getDeclaredMethods(), predicate);
		// Stops with null once getSuperclass returns null.
		return method != null ? method : find(clazz.getSuperclass(), predicate);
	}
                                                                                                                         
	public static Method[] findSetters(Class clazz, UnaryPredicate<Method> predicate) {
		// getMethods returns only public methods, inherited ones included, unlike find. A method
		// is kept only if its name fully matches STRINGS[0] and it also passes the predicate.
		Collection methods = Algorithms.copyIf(clazz.getMethods(), new MethodNameEquals(STRINGS[0])
				.and(predicate));
		// An empty result gives a zero-length array, not null.
		return (Method[]) methods.toArray(new Method[methods.size()]);
	}

	public static Method[] findGetters(Class clazz, UnaryPredicate<Method> predicate) {
		// The chained calls first build "name matches STRINGS[1] or STRINGS[2]", then require the
		// caller's predicate as well.
		Collection methods = Algorithms.copyIf(clazz.getMethods(), new MethodNameEquals(STRINGS[1])
				.or(new MethodNameEquals(STRINGS[2])).and(predicate));
		return (Method[]) methods.toArray(new Method[methods.size()]);
	} 
	
	public MethodFinder(UnaryPredicate<? super Method> predicate) {
		Assert.notNull(predicate);
		this.predicate = predicate;
	}
	
	public Method evaluate(Class clazz) {
		return find(clazz, predicate);
	}
	
	@Override
	public String toString() {
		return STRINGS[3] +predicate+ '}';
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Changes only a one-character string. Other inputs pass through unchanged.
			chars[0] ^= 3;
		}
		return chars;
	}

	// Decodes an XOR-masked string constant.
	private static String decode(char[] chars) {
		// The key for position i comes from i % 5, so keys repeat every five characters.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 48;
					break;
				case 1:
					key = 104;
					break;
				case 2:
					key = 77;
					break;
				case 3:
					key = 107;
					break;
				default:
					key = 3;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
