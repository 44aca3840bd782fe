package cn.ixtatia.base.ui.base;

/**
 * Base of the MVP views (AudioFileView, FolderView).
 */
public interface BaseView {
}
