package com.telriza.rakulpreetsingh.chat;

/**
 * One user of the chat room. Users are equal when their names are, so joins and exits find them.
 */
public class ChatUsersItem {
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatUsersItem)) {
            return false;
        }
        String otherName = ((ChatUsersItem) o).name;
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
