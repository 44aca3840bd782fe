/*
 * Checked AppException whose getType always reports PLAYER_DATA_SOURCE_EXCEPTION, code 5.
 */
package com.example.recorder.audio;

public class PlayerDataSourceException extends AppException{
    @Override
    public int getType() {
        return PLAYER_DATA_SOURCE_EXCEPTION;
    }
}
