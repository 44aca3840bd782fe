/*
 * Keeps a JSON list of DeleteBean entries in the app's private SharedPreferences under one key.
 * Every method gets the preferences again, decodes the whole list, changes it, and writes it back
 * with a synchronous commit. getTrash drops entries whose new path no longer exists on disk, then
 * rewrites the store through clearAll followed by one addBean per kept entry.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.recorder.app.LYApplication;
import com.example.recorder.bean.DeleteBean;

import com.blankj.utilcode.util.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrashCache {
    public SharedPreferences preferences;

    /**
     * The nested holder class creates the single instance when getInstance first touches it.
     */
    public static class TrashCacheHolder {
        public static final TrashCache instance = new TrashCache();
    }

    public static TrashCache getInstance() {
        return TrashCacheHolder.instance;
    }
    public void addBean(DeleteBean deleteBean) {
        String emptyJson = GsonUtils.toJson(new ArrayList());
        this.preferences = LYApplication.getInstance().getSharedPreferences("lyjCache", Context.MODE_PRIVATE);
        // A missing key falls back to the JSON of an empty list, so the first add starts from an
        // empty list.
        List<DeleteBean> beans = GsonUtils.fromJson(this.preferences.getString("lyjCache", emptyJson), GsonUtils.getListType(DeleteBean.class));
        beans.add(deleteBean);
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("lyjCache", GsonUtils.toJson(beans));
        editor.commit();
    }

    public void clearAll() {
        String emptyJson = GsonUtils.toJson(new ArrayList());
        this.preferences = LYApplication.getInstance().getSharedPreferences("lyjCache", Context.MODE_PRIVATE);
        // Decoding before clearing gives the same stored result as writing an empty list directly.
        List<DeleteBean> beans = GsonUtils.fromJson(this.preferences.getString("lyjCache", emptyJson), GsonUtils.getListType(DeleteBean.class));
        beans.clear();
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("lyjCache", GsonUtils.toJson(beans));
        editor.commit();
    }

    public List<DeleteBean> getTrash() {
        this.preferences = LYApplication.getInstance().getSharedPreferences("lyjCache", Context.MODE_PRIVATE);
        String emptyJson = GsonUtils.toJson(new ArrayList());
        List<DeleteBean> beans = GsonUtils.fromJson(this.preferences.getString("lyjCache", emptyJson), GsonUtils.getListType(DeleteBean.class));
        for (int i = 0; i < beans.size(); i++) {
            // A null path also counts as missing, because fileExists catches the exception from
            // new File(null).
            if (!fileExists(beans.get(i).getNewPath())) {
                beans.remove(beans.get(i));
                // The next entry has moved into this index, check it again
                i--;
            }
        }
        // Rewrite the stored list with only the entries whose files still exist
        clearAll();
        // Each addBean reads and writes the whole list again, so n kept entries cost n full
        // read-write cycles.
        for (int i = 0; i < beans.size(); i++) {
            addBean(beans.get(i));
        }
        return beans;
    }

    public boolean fileExists(String path) {
        try {
            if (!new File(path).exists()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
