/*
 * Empty base that makes AppConfigBean, MusicBean and XunfeiMusicBean Serializable.
 */
package com.example.recorder.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
