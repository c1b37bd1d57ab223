/*
 * Creates instances by reflection through a constructor picked by exact argument types, made
 * accessible so that non-public constructors also run. Static overloads accept a class with types
 * and arguments, a class alone for the no-argument constructor, or a class name. Instances bind
 * argument types and values for repeated use as a function.
 */
package com.elrorio.util.reflection;

import com.elrorio.util.functor.UnaryFunction;

import java.lang.reflect.Constructor;

public class ObjectCreator <T> extends UnaryFunction<Class, T> {
		
	private final Class[] argTypes;
	private final Object[] args;
	
	public static <T> T create(Class clazz, Class[] argTypes, Object ... args) throws ReflectionException {
		try {
			// getDeclaredConstructor sees only this class's own constructors and needs an exact
			// type match, so passing Integer.class does not find a constructor taking int.
			Constructor constructor = clazz.getDeclaredConstructor(argTypes);
			constructor.setAccessible(true);
			// An exception thrown inside the constructor arrives wrapped in
			// InvocationTargetException, and the catch turns it into ReflectionException.
			return (T)constructor.newInstance(args);
		}
		catch(Exception e) {
			throw new ReflectionException(e);   
		}
	}

	public static <T> T create(Class clazz) throws ReflectionException {
		// An empty type array selects the no-argument constructor.
		return create(clazz, new Class[0]);
	}

	public static <T> T create(String classname) throws ReflectionException {
		try {
			// Class.forName loads and initializes the class. A missing class is wrapped as
			// ReflectionException.
			return create(Class.forName(classname));
		}
		catch(ClassNotFoundException e) {
			throw new ReflectionException(e);
		}  
	}
	
	public ObjectCreator(Class[] argTypes, Object[] args) {
		this.argTypes = argTypes;
		this.args = args;
	}

	public ObjectCreator() {
		// The defaults make evaluate call the no-argument constructor.
		this(new Class[0], new Object[0]);
	}
	
	public T evaluate(Class clazz) {
		try {
			return create(clazz, argTypes, args);
		}
		catch(Exception e) {
			// Failures are rethrown unchecked, wrapping the ReflectionException.
			throw new IllegalArgumentException(e);  
		}
	}
}
