/*
 * Declares an empty package-private class with no members.
 */
package com.tormevex.adapter;

class SpareHolder {
}
