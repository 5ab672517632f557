package com.ibm.websphere.management.cmdframework;

/**
 * Stand-in for the application server's admin command framework: a checked
 * exception that the project's methods declare.
 */
public class InvalidParameterNameException extends Exception {
}
