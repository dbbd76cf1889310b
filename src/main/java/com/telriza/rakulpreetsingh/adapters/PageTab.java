/*
 * Serializable tab with only a name; nothing in this class assigns it.
 */
package com.telriza.rakulpreetsingh.adapters;

import java.io.Serializable;

public class PageTab implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
