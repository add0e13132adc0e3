/*
 * Pairs a role with message text; both are final and set only by the constructor, so a message
 * stays fixed once built.
 */
package com.vaadin.uitest.model.chat;

/**
 * A message of a chat-completions request.
 */
public class ChatCompletionMessage {

    public enum Role {
        SYSTEM, USER
    }

    private final Role role;
    private final String content;

    public ChatCompletionMessage(Role role, String content) {
        this.role = role;
        this.content = content;
    }

    public Role getRole() {
        return role;
    }

    public String getContent() {
        return content;
    }
}
