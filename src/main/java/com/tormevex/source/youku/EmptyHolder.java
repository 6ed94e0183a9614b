/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.tormevex.source.youku;

class EmptyHolder { }
