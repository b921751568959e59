package lb.android.vodafonecinema.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    public static SharedPreferences get(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveAndroidId(String id, Context c){
        SharedPreferences p = Prefs.get(c);
        SharedPreferences.Editor editor = p.edit();
        editor.putString("androidId", id);
        // commit writes synchronously before returning.
        editor.commit();
    };

    public static void saveGroupId(int groupId, Context c){
        SharedPreferences p = Prefs.get(c);
        SharedPreferences.Editor editor = p.edit();
        editor.putInt("groupId", groupId);
        editor.commit();
    };

    public static int getGroupId(Context c){
        SharedPreferences p = Prefs.get(c);
        // Default group 1 matches the code_group_id default given to upgraded database rows.
        return p.getInt("groupId", 1);
    };

    public static void saveMembership(int groupId, int isMember, Context c){
        SharedPreferences p = Prefs.get(c);
        SharedPreferences.Editor editor = p.edit();
        // One key per group, e.g. groupId 3 is stored as "group_member_3".
        editor.putInt("group_member_" + groupId, isMember);
        editor.commit();
    }

    public static int getMembership(int groupId, Context c){
        SharedPreferences p = Prefs.get(c);
        // 0 when membership was never saved for this group.
        return p.getInt("group_member_" + groupId, 0);
    }
}
