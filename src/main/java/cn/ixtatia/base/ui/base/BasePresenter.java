package cn.ixtatia.base.ui.base;

/**
 * Base of the MVP presenters (AudioFileScanner, FolderLoader); onDetach() is their detach hook.
 */
public interface BasePresenter {
    void onDetach();
}
