/*
 * Declares an empty public class with no fields or methods.
 */
package com.bravoto.wanpai.util;

public class dd {
}
