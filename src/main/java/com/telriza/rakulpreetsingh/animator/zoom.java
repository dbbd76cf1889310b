/*
 * Declares an empty public class with no fields or methods.
 */
package com.telriza.rakulpreetsingh.animator;

public class zoom {
}
