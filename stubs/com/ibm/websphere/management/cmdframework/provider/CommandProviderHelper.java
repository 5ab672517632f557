package com.ibm.websphere.management.cmdframework.provider;

/**
 * Stand-in for the application server's admin command framework: the helper
 * that the server hands to a command. The project calls none of its members.
 */
public class CommandProviderHelper {
}
