/*
 * Serializable tab record holding only a name, set and read through its accessors.
 */
package com.telriza.rakulpreetsingh.chat;

import java.io.Serializable;

public class ChatTabModel implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
