package com.belvator.parentalcontrol.models;

import java.io.Serializable;

/**
 * A licence key of the customer; the wizard keeps them in a map keyed by the key text, which
 * travels in an Intent extra.
 */
public class LicenceKeys implements Serializable {
}
