/*
 * Shows a screen whose back button closes it and whose container holds a MusicFragment, added only
 * on a first start, that builds the rest of the screen.
 */
package com.example.recorder.app.cailin;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.example.recorder.R;
import com.example.recorder.app.base.RingBaseActivity;
import com.example.recorder.app.cailin.music.MusicFragment;

public class CaiLingListActivity extends RingBaseActivity {
    public FrameLayout container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cailinlist_activity);
        container = findViewById(R.id.fl_container);
        // The back image ends this activity and returns to whatever screen started it.
        findViewById(R.id.iv_back_bg).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CaiLingListActivity.this.finish();
                    }
                }
        );

        // A MusicFragment restored with the saved state stays; only a first start adds one.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) != null) return;
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fl_container, MusicFragment.newInstance());
        // This commits even after the state was saved, so a late commit does not throw, but the
        // add may be lost if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
