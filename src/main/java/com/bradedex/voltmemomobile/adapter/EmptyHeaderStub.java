/*
 * Declares an empty package-private class that holds no fields or methods.
 */
package com.bradedex.voltmemomobile.adapter;

class EmptyHeaderStub {
}
