/*
 * Describes one kind of component by its ComponentType and the base class that implementations
 * must extend. It checks candidate implementation classes against that base class and against a
 * constructor signature supplied by subclasses.
 */
package com.zoho.zic.zo;

import java.lang.reflect.Constructor;

public abstract class ZIComponent<K extends ZICNode>
{
	protected ZICAgentConstants.ComponentType componentType;
	
	protected Class<?> superInstance;
	
	protected ZIComponent(ZICAgentConstants.ComponentType type, Class<?> superInstance) {
		this.componentType = type;
		this.superInstance = superInstance;
	}
	
	public ZICAgentConstants.ComponentType getComponentType()
	{
		return componentType;
	}
	
	public abstract Class<?>[] getDefaultConstructorTypes();
	
	/**
	 * A class without the declared constructor makes getDeclaredConstructor throw
	 * NoSuchMethodException, which reaches the caller. Otherwise the class is accepted only if it
	 * is assignable to the base class.
	 */
	public final boolean isValidImplementation(Class<? extends K> impl) throws Exception {
		Constructor<?> cons = impl.getDeclaredConstructor(getDefaultConstructorTypes());
		if(cons == null) {
			return false;
		}
		
		return superInstance.isAssignableFrom(impl);
	}
}
