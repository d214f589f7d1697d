/*
 * Range tests for integer codes, each true when code lies between its two bounds, both ends
 * included. The twelve ranges do not overlap and leave gaps, so a code such as 3, 50 or 800 passes
 * none of them.
 */
package com.nornezo.sdk.req;

public class RequestCodeRanges {
    public static boolean isCode4To30(int code){
        if((code >= 4)&&(code <= 30)){
            return true;
        }
        return false;
    }
    public static boolean isCode101To110(int code){
        if((code >= 101)&&(code <= 110)){
            return true;
        }
        return false;
    }
    public static boolean isCode201To213(int code){
        if((code >= 201)&&(code <= 213)){
            return true;
        }
        return false;
    }
    public static boolean isCode301To310(int code){
        if((code >= 301)&&(code <= 310)){
            return true;
        }
        return false;
    }
    /**
     * 410 passes here; 411 belongs to isCode411To419, which is declared after the 420–424 test.
     */
    public static boolean isCode401To410(int code){
        if((code >= 401)&&(code <= 410)){
            return true;
        }
        return false;
    }
    /**
     * Covers 420 through 424 only; 425 matches no method in this class.
     */
    public static boolean isCode420To424(int code){
        if((code >= 420)&&(code <= 424)){
            return true;
        }
        return false;
    }
    public static boolean isCode411To419(int code){
        if((code >= 411)&&(code <= 419)){
            return true;
        }
        return false;
    }
    public static boolean isCode501To510(int code){
        if((code >= 501)&&(code <= 510)){
            return true;
        }
        return false;
    }
    public static boolean isCode601To609(int code){
        if((code >= 601)&&(code <= 609)){
            return true;
        }
        return false;
    }
    public static boolean isCode701To707(int code){
        if((code >= 701)&&(code <= 707)){
            return true;
        }
        return false;
    }
    public static boolean isCode901To907(int code){
        if((code >= 901)&&(code <= 907)){
            return true;
        }
        return false;
    }
    /**
     * 10001 through 10006 pass, while 10000 and 10007 fail.
     */
    public static boolean isCode10001To10006(int code){
        if((code >= 10001)&&(code <= 10006)){
            return true;
        }
        return false;
    }
}
