/*
 * Abstract description of a pluggable component: a name, the class every implementation must
 * extend, and the constructor parameter types that subclasses declare. isValidImplementation
 * checks a candidate class against both before ZIComponentImpl accepts it.
 */
package com.zoho.zic.za;

import java.lang.reflect.Constructor;

public abstract class ZIComponent<K extends ZICNode>
{
    protected String componentName;
    protected Class<?> superInstance;

    protected ZIComponent(String componentName, Class<?> superInstance)
    {
        this.componentName = componentName;
        this.superInstance = superInstance;
    }

    public String getComponentName()
    {
        return this.componentName;
    }
    
    final boolean isValidImplementation(Class<? extends K> impl) throws Exception
    {
        Constructor<?> cons = impl.getDeclaredConstructor(getDefaultConstructorTypes());//no i18n//no i18n
        if(cons == null)
        {
            return false;
        }
        return this.superInstance.isAssignableFrom(impl);
    }
    
    public abstract Class<?>[] getDefaultConstructorTypes();
}
