package com.evmevex.varsity.android.model;

import java.util.Collections;
import java.util.List;

/**
 * One changed property of a model object, as its changed signal dispatches it.
 */
public class PropertyChange<T>
{
    private final String _propertyName;

    private PropertyChange(String propertyName)
    {
        _propertyName = propertyName;
    }

    public String getPropertyName()
    {
        return _propertyName;
    }

    /**
     * The list of one change of the named property of source, as a changed signal carries it.
     */
    public static <T> List<PropertyChange<T>> createList(T source, String propertyName, Object oldValue, Object newValue)
    {
        // Always a one-element immutable list; only the property name is kept.
        return Collections.singletonList(new PropertyChange<T>(propertyName));
    }
}
