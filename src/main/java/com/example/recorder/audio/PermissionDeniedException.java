/*
 * Checked AppException whose getType always reports READ_PERMISSION_DENIED, code 7.
 */
package com.example.recorder.audio;

public class PermissionDeniedException extends AppException {
    @Override
    public int getType() {
        return READ_PERMISSION_DENIED;
    }
}
