/*
 * Declares an empty class Test with no fields or methods.
 */
package com.prirolin.fragment;

public class Test {
}
