/*
 * Declares an empty class with no fields or methods.
 */
package com.lanrolix.Charge;

public class GRAPHINFO {
}
