package c.a.a.c.a;

/**
 * Base of the MVP presenters (AudioFileScanner, FolderLoader); f() is their detach hook.
 */
public interface a {
    void f();
}
