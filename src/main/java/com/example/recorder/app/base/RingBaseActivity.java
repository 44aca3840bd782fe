package com.example.recorder.app.base;

/**
 * Base of the ringtone screens (CaiLingListActivity, AppWebActivity). The track actions their
 * list pages call (download, share, set page) come with the ringtone screens.
 */
public class RingBaseActivity extends LyBaseActivity {
}
