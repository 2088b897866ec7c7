/*
 * An empty Serializable type with a fixed serialVersionUID.
 */
package com.quaviren.models;

import java.io.Serializable;

public class Guess implements Serializable {
    private static final long serialVersionUID = 1L;
}
