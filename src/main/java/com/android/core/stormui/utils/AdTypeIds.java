/*
 * Sorts type codes into three fixed groups by a linear search over string arrays. The groups share
 * no code, and each check returns false for null or any code not listed.
 */
package com.android.core.stormui.utils;

public class AdTypeIds {

    /**
     * AdViewStyler.setImageVisibility uses this group to decide which types may show the main
     * image.
     */
    private static String[] groupAIds={"002","102","1201","401","1001","1101","402","9003","9004","8003","8004","9011","8011","9012","8012","9013","8013","9014","8014","9022","9006"};

    private static String[] groupBIds={"201","602","702","802"};

    private static String[] groupCIds={"202"};

    /**
     * Stops at the first match. id.equals(bannerId) is false for a null bannerId, so null gives
     * false.
     */
    public static boolean isGroupA(String bannerId){
        boolean result=false;
        for (String id:groupAIds) {
            if(id.equals(bannerId)){
                result=true;
                break;
            }
        }
        return result;
    }

    public static boolean isGroupB(String bannerId){
        boolean result=false;
        for (String id:groupBIds) {
            if(id.equals(bannerId)){
                result=true;
                break;
            }
        }
        return result;
    }

    public static boolean isGroupC(String bannerId){
        boolean result=false;
        for (String id:groupCIds) {
            if(id.equals(bannerId)){
                result=true;
                break;
            }
        }
        return result;
    }
}
