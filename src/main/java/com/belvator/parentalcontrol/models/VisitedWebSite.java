/*
 * Declares an empty visited-site model with no fields or methods.
 */
package com.belvator.parentalcontrol.models;

public class VisitedWebSite {
}
