/*
 * Declares an empty safe category model, with no fields or methods.
 */
package com.belvator.parentalcontrol.models;

public class SafeCategory {
}
