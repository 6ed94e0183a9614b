/*
 * Declares an empty public class with no fields or methods.
 */
package com.tormevex.cache;

public class ProxyStub {

}
