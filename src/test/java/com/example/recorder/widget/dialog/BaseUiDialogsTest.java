/*
 * Shows the app's dialogs inside a bare FragmentActivity and checks that each button reaches its
 * listener and that the sheet closes. Listeners are java.lang.reflect.Proxy recorders that log
 * method names with their arguments into calls. That lets one helper, clickEach, show a fresh
 * dialog per button, click it and compare the last logged call. Further tests cover one instance
 * reused across showings, loading requested after its host is gone, the platform Dialog subclasses
 * under each constructor, and the direct listener setters of DeleteDialog, FinishDialog and
 * RenameDialog.
 */
package com.example.recorder.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.example.recorder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import app.dialog.DeleteDialog;
import app.dialog.FinishDialog;
import app.dialog.RenameDialog;
import cn.ixtatia.base.ui.base.BaseDialog;
import cn.ixtatia.base.ui.widget.loding.LoadingDialog;
import com.example.recorder.app.edit.medit.WeiTiaoFragment;

/**
 * Every button of every dialog reaches its listener, shown the way the screens show them.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseUiDialogsTest {
    /**
     * Listener calls in order, shared by every recorder made in one test.
     */
    private final List<String> calls = new ArrayList<>();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** A listener of the given interface that records each call as name[args]. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Every call is logged as the method name plus Arrays.toString of its arguments, e.g.
        // onOneTypeSelected[mp3], and the handler returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : Arrays.toString(args))) ? null : null);
    }

    private static void idle() {
        // Runs the main looper's pending work, such as the fragment transactions that show
        // commits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows a fresh dialog per button, clicks it, and checks the call and that the sheet closed. */
    private void clickEach(Function<FragmentManager, DialogFragment> show, int[] ids, String... expected) {
        for (int i = 0; i < ids.length; i++) {
            DialogFragment dialog = show.apply(activity.getSupportFragmentManager());
            idle();
            // The idle before this line lets the show transaction run, so getDialog returns the
            // dialog.
            dialog.getDialog().findViewById(ids[i]).performClick();
            idle();
            // expected[i] pairs with ids[i]; only the newest logged call is compared.
            assertEquals(expected[i], calls.get(calls.size() - 1));
            // isAdded being false means the click also dismissed the fragment.
            assertFalse(dialog.isAdded());
        }
    }

    @Test
    public void moreDialog() {
        clickEach(fm -> {
            MoreDialog d = MoreDialog.newInstance();
            d.setListener(recorder(MoreDialog.MoreActionListener.class));
            d.showDialog(fm);
            return d;
        }, new int[]{R.id.v_edit, R.id.v_mix, R.id.v_move, R.id.v_convert, R.id.v_share, R.id.v_copy, R.id.tv_close},
                "edit", "mixSplice", "moveCopy", "convertFormat", "share", "copy", "close");
    }

    @Test
    public void typeDialog() {
        clickEach(fm -> {
            TypeDialog d = new TypeDialog();
            d.setListener(recorder(TypeDialog.TypeListener.class));
            d.showDialog(fm);
            return d;
        }, new int[]{R.id.v_aac, R.id.v_m4a, R.id.v_mp3, R.id.v_wav, R.id.tv_close},
                "selectAac", "selectM4a", "selectMp3", "selectWav", "close");
    }

    @Test
    public void playStopTimeDialog() {
        clickEach(fm -> {
            PlayStopTimeDialog d = new PlayStopTimeDialog();
            d.setListener(recorder(PlayStopTimeDialog.StopTimeListener.class));
            d.showDialog(fm);
            return d;
        }, new int[]{R.id.v_five, R.id.v_ten, R.id.v_thirty, R.id.v_forty_five, R.id.v_sixty, R.id.tv_close},
                "selectFive", "selectTen", "selectThirty", "selectFortyFive", "selectSixty", "close");
        // Shown with no listener, only to read a label.
        PlayStopTimeDialog d = new PlayStopTimeDialog();
        d.showDialog(activity.getSupportFragmentManager());
        idle();
        assertEquals("45分钟", ((TextView) d.getDialog().findViewById(R.id.v_forty_five)).getText().toString());
    }

    @Test
    public void moveOrCopyDialog() {
        clickEach(fm -> {
            MoveOrCopyDialog d = new MoveOrCopyDialog();
            d.setListener(recorder(MoveOrCopyDialog.MoveOrCopyListener.class));
            d.showDialog(fm);
            return d;
        }, new int[]{R.id.v_copy, R.id.v_move, R.id.tv_close}, "copy", "move", "close");
    }

    @Test
    public void addDialogAndOutsideDismiss() {
        clickEach(fm -> {
            AddDialog d = AddDialog.newInstance();
            d.setListener(recorder(AddDialog.AddDialogListener.class));
            d.showWith(fm);
            return d;
        }, new int[]{R.id.v_recorder, R.id.v_daoru, R.id.v_folder, R.id.tv_close},
                "onRecorderClick", "onImportClick", "onFolderClick", "close");
        // Closed by back or an outside touch, the sheet is gone for good and reports the dismiss.
        AddDialog d = AddDialog.newInstance();
        d.setListener(recorder(AddDialog.AddDialogListener.class));
        // Hides the folder row, which the check on vt_folder's GONE visibility confirms.
        d.setShowFolder(false);
        d.showWith(activity.getSupportFragmentManager());
        idle();
        assertEquals(View.GONE, d.getDialog().findViewById(R.id.vt_folder).getVisibility());
        // cancel stands for back or an outside touch; the listener's onDialogDismiss must be the
        // last call.
        d.getDialog().cancel();
        idle();
        assertEquals("onDialogDismiss", calls.get(calls.size() - 1));
        assertFalse(d.isAdded());
    }

    @Test
    public void changeDialogReportsTheShownFormats() {
        clickEach(fm -> {
            ChangeDialog d = ChangeDialog.newInstance();
            // With wav as the current type, the three buttons offer the other formats as mp3, aac
            // and m4a, each passed as the argument.
            d.setCurrentType("wav");
            d.setListener(recorder(ChangeDialog.ChangeDialogListener.class));
            d.showWith(fm);
            return d;
        }, new int[]{R.id.v_one_type, R.id.v_two_type, R.id.v_third_type, R.id.tv_close},
                "onOneTypeSelected[mp3]", "onTwoTypeSelected[aac]", "onThirdTypeSelected[m4a]", "close");
    }

    @Test
    public void drDcSecondDialog() {
        clickEach(fm -> {
            DrDcSecondDialog d = DrDcSecondDialog.newInstance();
            d.setListener(recorder(DrDcSecondDialog.DrDcSecondListener.class));
            d.showWith(fm);
            return d;
        }, new int[]{R.id.v_zero, R.id.v_first, R.id.v_two, R.id.v_third, R.id.v_four, R.id.v_five, R.id.tv_close},
                "onZeroClick", "onFirstClick", "onTwoClick", "onThirdClick", "onFourthClick", "onFifthClick", "close");
    }

    @Test
    public void helpDialogs() {
        // Both help dialogs share these button ids and the listener method names.
        int[] ids = {R.id.tv_show, R.id.tv_del_ad};
        clickEach(fm -> {
            CutHelpDialog d = CutHelpDialog.newInstance();
            d.setListener(recorder(CutHelpDialog.CutHelpListener.class));
            d.show(fm, "help");
            return d;
        }, ids, "show", "onDeleteAdClick");
        clickEach(fm -> {
            MixHelpDialog d = MixHelpDialog.newInstance();
            d.setListener(recorder(MixHelpDialog.MixHelpListener.class));
            d.show(fm, "help");
            return d;
        }, ids, "show", "onDeleteAdClick");
    }

    @Test
    public void loadingDialogAnimates() {
        LoadingDialog d = LoadingDialog.newInstance();
        d.show(activity.getSupportFragmentManager(), "loading");
        idle();
        // loadingAnim is running once the dialog is shown.
        assertTrue(d.loadingAnim.isRunning());
        // The same instance shown again after a dismiss.
        d.dismiss();
        idle();
        d.show(activity.getSupportFragmentManager(), "loading");
        idle();
        assertTrue(d.loadingAnim.isRunning());
    }

    /** One instance shown, closed and shown again serves each button of the second showing too. */
    @Test
    public void sameInstanceShowsAgain() {
        AddDialog add = AddDialog.newInstance();
        add.setListener(recorder(AddDialog.AddDialogListener.class));
        // The same instance is returned on each pass of the loop, so the second button is clicked
        // on a second showing, after the first click dismissed it.
        clickEach(fm -> { add.showWith(fm); return add; }, new int[]{R.id.v_recorder, R.id.v_daoru},
                "onRecorderClick", "onImportClick");
        MixHelpDialog help = MixHelpDialog.newInstance();
        help.setListener(recorder(MixHelpDialog.MixHelpListener.class));
        clickEach(fm -> { help.show(fm, "help"); return help; }, new int[]{R.id.tv_show, R.id.tv_del_ad},
                "show", "onDeleteAdClick");
        ChangeDialog change = ChangeDialog.newInstance();
        change.setCurrentType("wav");
        change.setListener(recorder(ChangeDialog.ChangeDialogListener.class));
        clickEach(fm -> { change.showWith(fm); return change; }, new int[]{R.id.v_one_type, R.id.v_third_type},
                "onOneTypeSelected[mp3]", "onThirdTypeSelected[m4a]");
    }

    /**
     * Minimal BaseDialog subclass, used only to call its inherited showLoading.
     */
    public static class Sheet extends BaseDialog {
    }

    /** A loading call that arrives after its page or dialog has gone shows nothing. */
    @Test
    public void loadingAfterThePageIsGone() {
        FragmentManager fm = activity.getSupportFragmentManager();
        WeiTiaoFragment page = WeiTiaoFragment.newInstance();
        fm.beginTransaction().add(page, "page").commitNow();
        // Added and then removed, so the page is detached when showLoading runs.
        fm.beginTransaction().remove(page).commitNow();
        page.showLoading();
        Sheet sheet = new Sheet();
        sheet.show(fm, "sheet");
        idle();
        sheet.showLoading();
        idle();
        sheet.dismiss();
        idle();
        // The sheet is asked to show loading while it is up, and again after its dismiss.
        sheet.showLoading();
        idle();
        // No fragment tagged textInput remains after the loading requests.
        assertNull(fm.findFragmentByTag("textInput"));
        // The page's screen is closed while its loading dialog shows, and the work ends after.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        WeiTiaoFragment shown = WeiTiaoFragment.newInstance();
        screen.get().getSupportFragmentManager().beginTransaction().add(shown, "page").commitNow();
        shown.showLoading();
        idle();
        screen.pause().stop().destroy();
        // The test passes only if hideLoading after the host was destroyed does not throw.
        shown.hideLoading();
    }

    /** The dialogs made by their other constructors show as well. */
    @Test
    public void dialogsOfEveryConstructorShow() {
        for (Dialog d : new Dialog[]{new DeleteDialog(activity), new DeleteDialog(activity, true, null),
                new FinishDialog(activity), new FinishDialog(activity, true, null),
                new RenameDialog(activity), new RenameDialog(activity, true, null)}) {
            d.show();
            // isShowing confirms that each constructor produced a dialog that displays.
            assertTrue(d.isShowing());
        }
    }

    @Test
    public void deleteDialog() {
        DeleteDialog d = new DeleteDialog(activity, R.style.NoBottomDialog);
        d.show();
        // Listeners set after show still reach the buttons.
        d.setDeleteListener(v -> calls.add("delete"));
        d.setRestoreListener(v -> calls.add("restore"));
        d.setCancelListener(v -> calls.add("cancel"));
        for (int id : new int[]{R.id.delete_btn, R.id.huanyuan_btn, R.id.quxiao_btn}) {
            d.findViewById(id).performClick();
        }
        // Three clicks gave three calls, in button order.
        assertEquals(Arrays.asList("delete", "restore", "cancel"), calls);
    }

    @Test
    public void finishDialog() {
        FinishDialog d = new FinishDialog(activity, R.style.BottomDialog, "确认停止倒计时?");
        d.show();
        d.setConfirmListener(v -> calls.add("confirm"));
        // The third constructor argument becomes the title text.
        assertEquals("确认停止倒计时?", ((TextView) d.findViewById(R.id.title)).getText().toString());
        d.findViewById(R.id.queding_btn).performClick();
        assertEquals(Arrays.asList("confirm"), calls);
        d.findViewById(R.id.quxiao_btn).performClick();
        // Cancel adds no call and closes the dialog.
        assertFalse(d.isShowing());
    }

    @Test
    public void renameDialog() {
        RenameDialog d = new RenameDialog(activity, R.style.BottomDialog, "重命名");
        d.show();
        d.setConfirmListener(v -> calls.add("confirm " + d.getInputText()));
        ((EditText) d.findViewById(R.id.newname)).setText("新名字");
        d.findViewById(R.id.qd_btn).performClick();
        assertEquals(Arrays.asList("confirm 新名字"), calls);
        // Confirm leaves the rename dialog open; the listener read the typed text through
        // getInputText.
        assertTrue(d.isShowing());
        d.findViewById(R.id.qx_btn).performClick();
        assertFalse(d.isShowing());
    }
}
