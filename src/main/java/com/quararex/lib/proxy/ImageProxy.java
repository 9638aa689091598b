/*
 * Declares a public class with no fields or methods.
 */
package com.quararex.lib.proxy;

public class ImageProxy {
}
