/*
 * Connects Unity scripts to the Dallero SDK. Static methods called from Unity create the shared
 * Dallero singleton, then start token checks, ad loads and ad display. Each SDK callback is passed
 * back to Unity with UnityPlayer.UnitySendMessage, aimed at a game object and method name that the
 * caller supplies. initialize must run first; until then the load, show and verify entry points
 * only log and return. Two-part payloads are joined with ";;;" so the Unity side can split them.
 */
package com.dallero.sdk.adview;

import android.util.Log;

import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.adview.adutils.VerifyTokenListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class DalleroUnity extends UnityPlayerActivity {
    /**
     * Set only by initialize, from UnityPlayer.currentActivity; it stays null until initialize has
     * run.
     */
    static Dallero dallero;
    /**
     * The receiving method names are static and shared by all calls, so a newer call of the same
     * kind replaces the name that an earlier pending callback will use. They start as empty
     * strings; only the show-ad sender skips sending on an empty name, while the other senders
     * test only for null.
     */
    static String verifyTokenMethodName = "";
    static String loadAdErrorMethodName = "";
    static String showAdMethodName = "";
    static String rewardMethodName = "";
    static String adReadyMethodName = "";
    /**
     * Null until a load, show or verify call sets it; every sender passes it as the Unity target.
     */
    static String gameObjectName;

    /**
     * Dallero.newInstance throws on a null activity, and setToken throws on a null or empty token,
     * so those exceptions reach the Unity caller.
     */
    public static void initialize(String token, boolean isTest) {
        dallero = Dallero.newInstance(UnityPlayer.currentActivity);
        if(dallero!=null){
            dallero.setToken(token,isTest);
        }
    }

    /**
     * The ready and error method names are stored first, so a callback that fires right after the
     * request still finds them.
     */
    public static void loadAd(final String gameObjectName, final String onAdReadyMethodName,final String onAdErrorMethodName, String unitID) {

        if (dallero == null) {
            Log.d("Unity in java", "Dallero Object in Java is not initialized correctly");
        } else {

            DalleroUnity.adReadyMethodName = onAdReadyMethodName;
            DalleroUnity.loadAdErrorMethodName = onAdErrorMethodName;
            // The game object name is shared by all callbacks, so each callback puts back the
            // object of its own call before it sends.
            DalleroUnity.gameObjectName = gameObjectName;

            Log.d("Unity in java", "Load Ad is called");

            // Dallero.loadAd throws IllegalArgumentException if the unit id is null or empty, or
            // if the processor's token is empty.
            dallero.loadAd(unitID, new AdLoadListener() {
                @Override
                public void onAdReady(String message,String id) {
                    DalleroUnity.gameObjectName = gameObjectName;
                    sendMessageToUnityOnAdReady(message,id);
                }

                @Override
                public void onLoadError(String message, LoadErrorStatus status) {
                    DalleroUnity.gameObjectName = gameObjectName;
                    // The status goes out as its enum ordinal; for example, the third
                    // LoadErrorStatus constant with message "m" becomes the payload "m;;;2".
                    sendMessageToUnityOnLoadAd(message, status.ordinal());
                }
            });
        }
    }

    public static String getDalleroVersion() {
        if(dallero!=null){
            return dallero.getDalleroVersion();
        }else {
            return "Dallero Not Initialized , Use initialize to create a dallero object first";
        }
    }

    /**
     * Returns false before initialize; after it, reports the processor config's initialized flag,
     * which is read twice here, once for the log and once for the return value.
     */
    public static boolean isInitializeDone() {
        if (dallero == null) {
            return false;
        } else {
            Log.d("Unity in java", "initialize status->" + dallero.isInitializeDone());
            return dallero.isInitializeDone();
        }
    }

    /**
     * Dallero.showAd always shows the ad with autoClose set to false; results and rewards go to
     * two separate method names on the same game object.
     */
    public static void showAd(final String gameObjectName,final String onShowAdFinishedMethodName, final String onPrizeAvailableMethodName, String unitID) {

        if (dallero == null) {
            Log.d("Unity in java", "Dallero Object in Java is not initialized correctly");
        } else {
            rewardMethodName = onPrizeAvailableMethodName;
            showAdMethodName = onShowAdFinishedMethodName;
            DalleroUnity.gameObjectName = gameObjectName;
            Log.d("Unity in java", "SHOW AD is called - SHOW AD NAME IS :  " + showAdMethodName + " Game Object Name is : " + DalleroUnity.gameObjectName);
            dallero.showAd(unitID, new ADResultListener() {
                @Override
                public void onAdResult(ADResult result, String errorMessage) {
                    Log.d("Unity in java", " ON Show AD RESULT finished  " );
                    DalleroUnity.gameObjectName = gameObjectName;
                    // String concatenation turns a null errorMessage into the text "null", so
                    // ordinal 0 with no message gives the payload "0;;;null".
                    sendMessageToUnityOnShowADFinished(result.ordinal(),errorMessage);
                    Log.d("Unity in java", " The Add Is finished an callback is done");
                }

                @Override
                public void onRewardReady(String message) {
                    DalleroUnity.gameObjectName = gameObjectName;
                    sendMessageToUnityOnGetRewardFinished(message);
                    Log.d("Unity in java", " The sendMessageToUnityOnGetRewardFinished is called");
                }

            });
        }
    }

    /**
     * Dallero.verifyToken throws on a null or empty token; the result reaches Unity as the
     * TokenResult ordinal written as a decimal string.
     */
    public static void verifyToken(final String gameObjectName,final String verifyTokenMethodName, String token) {
        if (dallero == null) {
            Log.d("Unity in java", "Dallero Object in Java is not initialized correctly");
        } else {
            DalleroUnity.verifyTokenMethodName = verifyTokenMethodName;
            DalleroUnity.gameObjectName = gameObjectName;

            Log.d("Unity in java", "SHOW AD is called - SHOW AD NAME IS :  " + showAdMethodName + " Game Object Name is : " + DalleroUnity.gameObjectName);

            dallero.verifyToken(token, new VerifyTokenListener() {
                @Override
                public void onTokenVerified(TokenResult result) {
                    Log.d("Unity in java", " ON Token Result finished  ");
                    DalleroUnity.gameObjectName = gameObjectName;
                    sendMessageToUnityOnTokenVerifyFinished(result.ordinal());
                    Log.d("Unity in java", " The onTokenVerified Is finished an callback is done");
                }
            });
        }

    }

    /**
     * Unlike the other senders, this one sends nothing while showAdMethodName is still the initial
     * empty string.
     */
    public static void sendMessageToUnityOnShowADFinished(int adStatus,String message) {
        Log.d("Unity in java", "sendMessageToUnityOnShowADFinished is called ");
        if (!showAdMethodName.equals("")) {
            UnityPlayer.UnitySendMessage(gameObjectName, showAdMethodName, adStatus +";;;"+message );
        }
        else {
            Log.d("Unity in java", "onShowAdFinishedMethodName IS EMPTY");
        }
    }

    protected static void sendMessageToUnityOnTokenVerifyFinished(int tokenResult) {
        Log.d("Unity in java", "sendMessageToUnityOnTokenVerifyFinished is called ");
        if (verifyTokenMethodName != null) {
            UnityPlayer.UnitySendMessage(gameObjectName, verifyTokenMethodName, tokenResult + "");
            Log.d("Unity in java", " ad available message sent to unity");
        }
    }

    public static void sendMessageToUnityOnGetRewardFinished(String reward) {
        Log.d("Unity in java", "sendMessageToUnityOnCheckPrizeFinished is called ");
        if (rewardMethodName != null) {
            UnityPlayer.UnitySendMessage(gameObjectName, rewardMethodName, reward);

        }
    }

    public static void sendMessageToUnityOnLoadAd(String message,int loadErrorStatus) {
        Log.d("Unity in java", "sendMessageToUnityOnLoadAd is called ");
        if (loadAdErrorMethodName != null) {
            UnityPlayer.UnitySendMessage(gameObjectName, loadAdErrorMethodName,message+";;;"+loadErrorStatus);
            Log.d("Unity in java", " load error message sent to unity");
        }

    }

    /**
     * The payload puts the message first and the ad id second, for example "ready;;;42".
     */
    public static void sendMessageToUnityOnAdReady(String message,String id) {
        Log.d("Unity in java", "sendMessageToUnityOnAdReady is called ");
        if (adReadyMethodName != null) {

            UnityPlayer.UnitySendMessage(gameObjectName, adReadyMethodName,message+";;;"+id);
            Log.d("Unity in java", " Ad Ready message sent to unity");
        }

    }
}
