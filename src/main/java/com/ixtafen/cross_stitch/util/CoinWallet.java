/*
 * Keeps the player's coin, clear and import counts in static fields, saved to local preferences
 * and, for a signed-in user, to a Firebase Realtime Database node under users/uid. load must run
 * first to fill the fields. Each change method then updates a field and calls its save method.
 * Coins are stored as an encrypted string and decrypted again before each change or read. The
 * cloud coin value is written only after local and cloud have matched, or once local has reached
 * the cloud value. Imports and clears are uploaded only after that point sets cloudSynced.
 */
package com.ixtafen.cross_stitch.util;

import android.content.SharedPreferences;

import com.ixtafen.cross_stitch.CrossStitchApplication;
import com.ixtafen.cross_stitch.bean.User;
import com.ixtafen.cross_stitch.cloud.UserSession;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.UnsupportedEncodingException;

public class CoinWallet {

    /**
     * Encrypted form of coins as saved under the "coins" key. The coins field is re-derived from
     * it on every change and on getCoins.
     */
    private static String coinsText;
    private static int coins, clears, imports;
    /**
     * Last known cloud coin count. -1 means it has not been fetched yet, which makes saveCoins
     * read it before uploading anything.
     */
    private static int cloudCoins = -1;
    /**
     * Set by a match between local and cloud coins or by a coin upload. Imports and clears are
     * sent to the cloud only once it is true.
     */
    public static boolean cloudSynced = false;
    /**
     * Set when cloud values were merged into the wallet at sign-in.
     */
    public static boolean dataChanged = false;

    /**
     * The inner catch handles a "coins" entry saved as an int, which getString rejects with
     * ClassCastException. The outer catch covers encoding failures from decrypt or encrypt.
     */
    public static void load(){
        SharedPreferences prefs = PrefsHelper.getPrefs(CrossStitchApplication.getContext());
        try {
            try {
                coinsText = prefs.getString("coins", "q30ZfC/A2vc=");
                coins = Integer.parseInt(CryptoHelper.decrypt(coinsText));
            } catch (ClassCastException e) {
                // stored as an int: re-store it as an encoded string
                int oldCoins = prefs.getInt("coins", -1);
                SharedPreferences.Editor edit =  prefs.edit();
                edit.remove("coins");
                coinsText = CryptoHelper.encrypt(oldCoins + "");
                edit.putString("coins", coinsText);
                edit.commit();
                coins = oldCoins;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        clears = prefs.getInt("clear_num", 0);
        // -1 means no import count was ever saved. The older first_import flag then gives one
        // import if it is true or absent, otherwise zero.
        int import_num = prefs.getInt("import_num", -1);
        if (import_num == -1) {
            imports = prefs.getBoolean("first_import", true) ? 1 : 0;
        } else {
            imports = import_num;
        }
    }

    public static void addImports(int value){
        imports+=value;
        saveImports();
    }

    public static void decrementImports(){
        imports--;
        saveImports();
    }

    public static void setImports(int num) {
        imports = num;
        saveImports();
    }

    public static void addClears(int value){
        clears+=value;
        saveClears();
    }

    public static void decrementClears(){
        clears --;
        saveClears();
    }

    public static void setClears(int num) {
        clears = num;
        saveClears();
    }

    /**
     * Re-reads the balance from coinsText first. If that throws (for example coinsText is still
     * null), it falls back to the stored preference string or its default. If that decrypt then
     * fails with an encoding error, the old field value is used before adding.
     */
    public static void addCoins(int value){
        try {
            coins = Integer.parseInt(CryptoHelper.decrypt(coinsText));
        } catch (Exception e) {
            coinsText = PrefsHelper.getString(CrossStitchApplication.getContext(), "coins", "q30ZfC/A2vc=");
            try {
                coins = Integer.parseInt(CryptoHelper.decrypt(coinsText));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
        }
        coins += value;
        saveCoins();
    }

    /**
     * Uses the same re-read and fallback as addCoins, then subtracts the value as given.
     */
    public static void spendCoins(int value){
        try {
            coins = Integer.parseInt(CryptoHelper.decrypt(coinsText));
        } catch (Exception e) {
            coinsText = PrefsHelper.getString(CrossStitchApplication.getContext(), "coins", "q30ZfC/A2vc=");
            try {
                coins = Integer.parseInt(CryptoHelper.decrypt(coinsText));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
        }
        coins -= value;
        saveCoins();
    }

    public static void setCoins(int num) {
        coins = num;
        saveCoins();
    }

    /**
     * Saves locally first. For a signed-in user it then either fetches the cloud value once (while
     * cloudCoins is -1) or uploads. Example: local 50, cloud 80. Nothing is uploaded until local
     * reaches 80 or a match has set cloudSynced.
     */
    private static void saveCoins(){
        try {
            coinsText = CryptoHelper.encrypt(coins + "");
            PrefsHelper.putString(CrossStitchApplication.getContext(), "coins", coinsText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (UserSession.getCurrentUser() != null) {
            final User user = UserSession.getCurrentUser();
            if (cloudCoins == -1) {
                FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid()).child("coins").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // With no stored cloud value the cloud counts as 0 coins, so the local
                        // balance is uploaded.
                        if (dataSnapshot != null) {
                            // The database returns whole numbers as Long, so the value is unboxed
                            // and narrowed to int.
                            cloudCoins = dataSnapshot.getValue() == null ? 0 : (int) ((long) (Long) dataSnapshot.getValue());
                            if (cloudCoins == coins) {
                                cloudSynced = true;
                            }
                            // With cloudCoins now set, this call takes the upload branch instead
                            // of fetching again.
                            saveCoins();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            } else {
                // Uploads only when local reaches cloud or sync is already set, so a lower local
                // balance does not overwrite a higher cloud one before they have matched.
                if (cloudCoins <= coins || cloudSynced) {
                    cloudSynced = true;
                    FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid()).child("coins").setValue(coins);
                    // Keeps the uploaded value so later saves compare against it without another
                    // read.
                    cloudCoins = coins;
                }
            }
        }
    }

    private static void saveImports() {
        PrefsHelper.putInt(CrossStitchApplication.getContext(), "import_num", imports);
        if (UserSession.getCurrentUser() != null && cloudSynced) {
            FirebaseDatabase.getInstance().getReference().child("users").child(UserSession.getCurrentUser().getUid()).child("imports").setValue(imports);
        }
    }

    private static void saveClears() {
        PrefsHelper.putInt(CrossStitchApplication.getContext(), "clear_num", clears);
        if (UserSession.getCurrentUser() != null && cloudSynced) {
            FirebaseDatabase.getInstance().getReference().child("users").child(UserSession.getCurrentUser().getUid()).child("clears").setValue(clears);
        }
    }

    /**
     * Lets a caller supply the cloud value directly, which skips the fetch in saveCoins. An equal
     * local balance marks the wallet synced.
     */
    public static void setCloudCoins(int cloudCoins) {
        CoinWallet.cloudCoins = cloudCoins;
        if (CoinWallet.cloudCoins == coins) {
            cloudSynced = true;
        }
    }

    /**
     * The gift pack's count and time, kept with the wallet when the pack is bought.
     */
    public static void setGiftCount(int count) {
        // Written only to local preferences. No cloud node is touched.
        PrefsHelper.putInt(CrossStitchApplication.getContext(), "gift_count", count);
    }

    public static void setGiftTime(long time) {
        PrefsHelper.putLong(CrossStitchApplication.getContext(), "gift_time", time);
    }

    public static int getImports(){
        return imports;
    }

    public static int getClears(){
        return clears;
    }

    /**
     * Decrypts coinsText on each call, with the same preference fallback as addCoins, instead of
     * returning the cached field.
     */
    public static int getCoins(){
        try {
            coins = Integer.parseInt(CryptoHelper.decrypt(coinsText));
        } catch (Exception e) {
            coinsText = PrefsHelper.getString(CrossStitchApplication.getContext(), "coins", "q30ZfC/A2vc=");
            try {
                coins = Integer.parseInt(CryptoHelper.decrypt(coinsText));
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }
        }
        return coins;
    }
}
