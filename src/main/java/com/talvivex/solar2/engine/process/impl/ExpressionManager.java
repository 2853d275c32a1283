/*
 * Declares an empty public class with no fields or methods.
 */
package com.talvivex.solar2.engine.process.impl;

public class ExpressionManager {
}
