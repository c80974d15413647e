/*
 * Wraps a single mutable int in a public field so it can be shared and updated.
 */
package com.nortabex.flashlight.box;

public class IntBox {
    public int value;

    public IntBox(int value) {
        this.value = value;
    }
}
