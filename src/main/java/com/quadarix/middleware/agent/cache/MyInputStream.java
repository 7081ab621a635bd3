/*
 * Declares a class in the cache package with no fields or methods.
 */
package com.quadarix.middleware.agent.cache;

public class MyInputStream {
}
