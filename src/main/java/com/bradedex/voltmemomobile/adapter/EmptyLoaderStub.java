/*
 * Declares an empty package-private class, with no members of any kind.
 */
package com.bradedex.voltmemomobile.adapter;

class EmptyLoaderStub {
}
