/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.tormevex.ui.component;

class EmptyStub {

}
