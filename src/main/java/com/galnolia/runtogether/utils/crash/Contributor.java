/*
 * Holds one developer's contact details in final fields and renders them one per line; the
 * three-argument constructor delegates to the four-argument one with a null blog.
 */
package com.galnolia.runtogether.utils.crash;

/**
 * A developer shown in the settings screen. blog is null when none was given.
 */
public final class Contributor {
    public final String name;
    public final String mail;
    public final String github;
    public final String blog;

    public Contributor(String name, String mail, String github) {
        this(name, mail, github, null);
    }

    public Contributor(String name, String mail, String github, String blog) {
        this.name = name;
        this.mail = mail;
        this.github = github;
        this.blog = blog;
    }

    @Override
    public String toString() {
        // name must not be null, since the StringBuilder constructor throws on a null String; a
        // null mail or github is appended as the text null.
        StringBuilder builder = new StringBuilder(name).append("\n").append(mail).append("\n").append(github);
        if (blog != null) {
            builder.append("\n").append(blog);
        }
        return builder.toString();
    }
}
