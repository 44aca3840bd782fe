package c.a.a.c.a;

/**
 * Base of the MVP views (AudioFileView, FolderView).
 */
public interface b {
}
