/*
 * Identifies the hardware board from system properties once, when the singleton is first
 * requested, and answers platform questions from that result. The board name is mapped to a
 * BoardType, each is...Machine check compares against it, and getEngineName plus the freeze and
 * support checks combine those checks. The 5K flag is not detected here: it stays false until
 * set5KMachine is called and only affects is35885kMachine and so the engine choice.
 */
package com.renvivex.easinote.accelerator.base;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class CvtConfigManager {

    private static CvtConfigManager instance;
    private BoardType mBoardType;
    private String mBoardTypeString;
    private boolean is5KMachine = false;

    private CvtConfigManager() {
        init();
    }

    private void init() {
        initBoardType(getBoardName());
    }

    public static CvtConfigManager getInstance() {
        if (instance == null) {
            instance = new CvtConfigManager();
        }
        return instance;
    }

    /**
     * Matching is exact and case-sensitive; both 9950 and mt9950 map to MTK9950, and any other
     * string, including an empty one when no property is set, maps to Other.
     */
    private void initBoardType(String boardType) {
        mBoardTypeString = boardType;
        if(boardType.equals("MSD638")){
            mBoardType = BoardType.MSD638;
        }else if(boardType.equals("510")){
            mBoardType = BoardType.HISI_V510;
        }else if(boardType.equals("3399")){
            mBoardType = BoardType.RK3399;
        }else if(boardType.equals("551")){
            mBoardType = BoardType.HISI_V551;
        }else if(boardType.equals("811")){
            mBoardType = BoardType.HISI_V811;
        }else if(boardType.equals("MSD8386")){
            mBoardType = BoardType.MSD8386;
        }else if(boardType.equals("972")){
            mBoardType = BoardType.V972;
        }else if(boardType.equals("982")){
            mBoardType = BoardType.V982;
        } else if(boardType.equals("1516")){
            mBoardType = BoardType.A1516;
        }else if(boardType.equals("9950") || boardType.equals("mt9950")){
            mBoardType = BoardType.MTK9950;
        }else if(boardType.equals("3588")){
            mBoardType = BoardType.RK3588;
        } else {
            mBoardType = BoardType.Other;
        }
    }

    public boolean is9950Machine(){
        return BoardType.MTK9950 == getBoardType();
    }

    public boolean is972Machine(){
        return BoardType.V972 == getBoardType();
    }

    public boolean is982Machine(){
        return BoardType.V982 == getBoardType();
    }

    public boolean isA1516Machine(){
        return BoardType.A1516 == getBoardType();
    }

    public boolean is8386Machine(){
        return BoardType.MSD8386 == getBoardType();
    }

    public boolean is638Machine(){
        return BoardType.MSD638 == getBoardType();
    }

    public boolean is510Machine(){
        return BoardType.HISI_V510 == getBoardType();
    }

    public boolean is551Machine(){
        return BoardType.HISI_V551 == getBoardType();
    }

    public boolean is811Machine(){
        return BoardType.HISI_V811 == getBoardType();
    }

    public boolean is3399Machine(){
        return BoardType.RK3399 == getBoardType();
    }

    public boolean is3588Machine() {
        return BoardType.RK3588 == getBoardType();
    }

    public boolean is35885kMachine() {
        return is5KMachine && is3588Machine();
    }

    public boolean is3399NMachine() {
        // True only for RK3399 running API level 25 (N_MR1).
        return BoardType.RK3399 == getBoardType() && Build.VERSION_CODES.N_MR1 == Build.VERSION.SDK_INT;
    }

    /**
     * Logs on every call while the board is unrecognized, so frequent checks on such a board
     * repeat the message.
     */
    private BoardType getBoardType() {
        if(mBoardType == null) {
            Log.i("CvtConfigManager", "CvtConfigManager has not init, Please call init method first");
        }

        if(mBoardType == BoardType.Other) {
            Log.i("CvtConfigManager", "CvtConfigManager can not recognize boardTypeString = " + mBoardTypeString);
        }

        return mBoardType;
    }

    /**
     * Tries three properties in order and keeps the first non-empty value; if all are empty, the
     * empty default is returned.
     */
    private static String getBoardName() {

        String board = null;
        board = (String) getSystemProperties("ro.cvte.ic", "");

        if (TextUtils.isEmpty(board)) {
            board = (String) getSystemProperties("ro.vendor.cvte.ic", "");
        }

        if (TextUtils.isEmpty(board)) {
            board = (String) getSystemProperties("ro.product.board", "");
        }

        Log.i("CvtConfigManager", "CvtConfigManager getBoardName=" + board);
        return board;
    }

    /**
     * Reflects into the hidden android.os.SystemProperties.get, choosing the overload whose second
     * parameter matches the default's class, so a String default selects get(String, String). Any
     * failure, including a null default, is logged and the default itself is returned.
     */
    public static Object getSystemProperties(String key, Object defaultObj) {
        Object ret = null;
        try {
            ret = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, defaultObj.getClass())
                    .invoke(null, key, defaultObj);
        } catch (Exception e) {
            Log.e("FBWriterAccelerator", "Platform error: " + e.toString());
        }

        if (ret == null) {
            ret = defaultObj;
        }

        return ret;
    }

    /**
     * Order matters: the RK3399-on-API-25 and 5K RK3588 checks come before the plain RK3399 and
     * RK3588 ones, so those boards get drm and hwc. HISI_V811 depends on shouldUseWriter, the
     * three Amlogic boards share amlogic, and MSD638, HISI_V510 and unrecognized boards get an
     * empty name.
     */
    public  String getEngineName(boolean shouldUseWriter) {
        if(is3399NMachine()) {
            return "drm";
        }

        if (is35885kMachine()) {
            return  "hwc";
        }

        if (is3588Machine()) {
            return  "drm3588";
        }

        if (is3399Machine()) {
            return  "rockchip";
        }

        if (is551Machine()) {
            return  "hisi";
        }

        if (is811Machine()) {
            return shouldUseWriter ? "hisi": "cursor";
        }

        if (is8386Machine()) {
            return  "mstar";
        }

        if (isAmlogic()) {
            return  "amlogic";
        }


        if (is9950Machine()) {
            return  "mtk";
        }

        return  "";
    }

    public boolean isPlatFormNeedFreezeScreenBeforeRender() {
        return is510Machine() || is551Machine() || is638Machine() || is8386Machine() || is972Machine();
    }

    public boolean isPlatFormNeedNotFreezeScreenBeforeRender() {
        return false;
    }

    public boolean isAmlogic(){
        return is972Machine() || is982Machine() || isA1516Machine();
    }

    public static boolean isPlatformSupport(){
        // RK3588 counts whether or not the 5K flag is set.
        return getInstance().is982Machine() || getInstance().is9950Machine()||getInstance().isA1516Machine()
                ||getInstance().is3588Machine();
    }

    public void set5KMachine(boolean is5K) {
        is5KMachine = is5K;
    }

    /**
     * Reads the product model rather than the board, so the result does not depend on the detected
     * BoardType.
     */
    public static boolean is3588Box() {
        String model = (String) getSystemProperties("persist.sys.product.model", "");
        return "MS30A".equals(model) || "SA09".equals(model);
    }

    public enum BoardType {
        MSD6369,
        MSD638,
        MSD8386,
        HISI_V510,
        HISI_V551,
        HISI_V811,
        V972,
        V982,
        RK3399,
        RK3588,
        MTK9950,
        A1516,
        Other
    }
}
