/*
 * Persists update state in the app-private SharedPreferences file "update": rollback and old patch
 * paths, the bundle path, origin and rollback MD5 strings, and three boolean flags. Each save
 * method opens an editor, writes one key and commits. Each getter reads that key back, with a
 * default when it is absent: strings default to empty, NewBundleType and FirstTimeOK to false, and
 * FirstTime to true.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdateSharedPreferences {
    private final String SPNAME = "update";
    private final String FirstTime = "FirstTime";
    /**
     * The stored key is the literal "FistTimeOK", and saved values are read back under that
     * spelling, so changing it would hide values already stored.
     */
    private final String FirstTimeOK = "FistTimeOK";
    private final String OriginMD5 = "OriginMD5";
    private final String RollBackMD5 = "RollBackMD5";
    private final String NewBundleType = "NewBundleType";
    private final String BundlePath = "BundlePath";
    private final String OldPacth = "OldPacth";
    private final String RollBackPath = "RollBackPath";
    private SharedPreferences sp;

    public UpdateSharedPreferences(Context context)
    {
        // Instances built from the same app context with this name read and write the same stored
        // values.
        sp = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
    }

    public void saveRollBackPath(String rollbackpath)
    {
        SharedPreferences.Editor editor = sp.edit();//获取编辑器
        editor.putString(RollBackPath, rollbackpath);
        // commit writes to disk synchronously before returning, unlike apply, and its boolean
        // result is ignored.
        editor.commit();//提交修改
    }

    public String getRollBackPath()
    {
        // An empty string means no rollback path has been saved.
        return sp.getString(RollBackPath, "");
    }

    public void saveOldPacth(String oldpacth)
    {
        SharedPreferences.Editor editor = sp.edit();//获取编辑器
        editor.putString(OldPacth, oldpacth);
        editor.commit();//提交修改
    }

    public String getOldPacth()
    {
        return sp.getString(OldPacth, "");
    }

    public void saveBundlePath(String bundlepath)
    {
        SharedPreferences.Editor editor = sp.edit();//获取编辑器
        editor.putString(BundlePath, bundlepath);
        editor.commit();//提交修改
    }

    public String getBundlePath()
    {
        return sp.getString(BundlePath, "");
    }

    public void saveOriginMD5(String originmd5)
    {
        SharedPreferences.Editor editor = sp.edit();//获取编辑器
        editor.putString(OriginMD5, originmd5);
        editor.commit();//提交修改
    }

    public String getOriginMD5()
    {
        return sp.getString(OriginMD5, "");
    }

    public void saveRollBackMD5(String rollbackmd5)
    {
        SharedPreferences.Editor editor = sp.edit();//获取编辑器
        editor.putString(RollBackMD5, rollbackmd5);
        editor.commit();//提交修改
    }

    public String getRollBackMD5()
    {
        return sp.getString(RollBackMD5, "");
    }

    public void saveNewBundleType(Boolean isnewbundle)
    {
        SharedPreferences.Editor editor = sp.edit();//获取编辑器
        // The Boolean argument is unboxed here, so passing null throws NullPointerException.
        editor.putBoolean(NewBundleType, isnewbundle);
        editor.commit();//提交修改
    }

    public boolean getNewBundleType()
    {
        return sp.getBoolean(NewBundleType, false);
    }

    public void saveFirstTime(Boolean firsttime)
    {
        SharedPreferences.Editor editor = sp.edit();//获取编辑器
        editor.putBoolean(FirstTime, firsttime);
        editor.commit();//提交修改
    }

    public Boolean getFirstTime()
    {
        // Defaults to true, so the flag reads as set until saveFirstTime stores a value.
        return sp.getBoolean(FirstTime, true);
    }

    public void saveFirstTimeOK(Boolean firsttimeok)
    {
        SharedPreferences.Editor editor = sp.edit();//获取编辑器
        editor.putBoolean(FirstTimeOK, firsttimeok);
        editor.commit();//提交修改
    }

    public Boolean getFirstTimeOK()
    {
        return sp.getBoolean(FirstTimeOK, false);
    }
}
