package com.ibm.websphere.management.cmdframework.provider;

import com.ibm.websphere.management.cmdframework.InvalidParameterNameException;

import java.util.HashMap;

/**
 * Stand-in for the application server's admin command framework: an
 * administration command that holds its parameters by name.
 */
public abstract class AbstractAdminCommand {

    private final HashMap parameters = new HashMap();

    /**
     * Returns the value of a parameter.
     * 
     * @param name
     *            The parameter name.
     * @return Object The value, or null when the parameter was not set.
     * @throws InvalidParameterNameException
     *             Declared as the server's commands declare it; this
     *             stand-in accepts any name.
     */
    public Object getParameter(String name) throws InvalidParameterNameException {
        return parameters.get(name);
    }

    /**
     * Sets the value of a parameter.
     * 
     * @param name
     *            The parameter name.
     * @param value
     *            The value.
     */
    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }
}
