/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bradedex.voltmemomobile.adapter;

class EmptyAdapterStub {
}
