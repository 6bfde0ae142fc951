/*
 * Declares a class that has no members, so nothing in it can be read or called.
 */
package com.jalmelin.sword.utils;

public class Constant {
}
