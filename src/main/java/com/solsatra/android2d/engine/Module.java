/*
 * Empty base class for Engine; it declares no fields or methods.
 */
package com.solsatra.android2d.engine;

public class Module {
}
