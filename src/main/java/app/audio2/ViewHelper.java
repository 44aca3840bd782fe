package app.audio2;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ViewHelper {
    /**
     * True for an empty list, or when the first child's top is 0 and item 0 is visible. Any other
     * layout manager gives false.
     */
    public static boolean isAtTop(RecyclerView recyclerView) {
        int childCount=recyclerView.getChildCount();
        if (childCount == 0) {
            return true;
        }
        int mostTop = (recyclerView.getChildAt(0).getTop());
        if (mostTop == 0) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
                int i = llm.findFirstCompletelyVisibleItemPosition();
                if (i == 0) {
                    return true;
                } else if (i == RecyclerView.NO_POSITION) {
                    return llm.findFirstVisibleItemPosition() == 0;
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
                int[] positions = sglm.findFirstVisibleItemPositions(null);
                // Any span starting at position 0 counts. If every span reports NO_POSITION, the
                // positions are asked for once more.
                boolean nopos = true;
                for (int i = 0; i < positions.length; i++) {
                    if (positions[i] == 0) {
                        return true;
                    }
                    if(positions[i] != RecyclerView.NO_POSITION){
                        nopos  = false;
                    }
                }
                if(nopos){
                    positions = sglm.findFirstVisibleItemPositions(null);

                    for (int i = 0; i < positions.length; i++) {
                        if (positions[i] == 0) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
    /**
     * Hides the soft keyboard when the touch falls outside the EditText's on-screen bounds. A null
     * view or a view that is not an EditText does nothing; exceptions are only printed.
     */
    public static void hideKeyboardOutside(MotionEvent motionEvent,View view,Activity activity) {
        try{
            if (view != null && view instanceof EditText) {
                int[] leftTop = {0, 0};
                //获取输入框当前的location位置
                view.getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int right = left + view.getWidth();
                int bottom = top + view.getHeight();
                if (motionEvent.getRawX() < left || motionEvent.getRawX() > right
                        || motionEvent.getY() < top || motionEvent.getRawY() > bottom) {
                    IBinder token = view.getWindowToken();
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    }
