/*
 * Sorts a product id string into one of ten fixed groups. Each method returns true only on an
 * exact string match with its own list. Because equals is called on the literal, a null id just
 * returns false. Ids are compared as text, so "01002583" or an id with surrounding spaces matches
 * nothing. No id appears in two lists, so at most one of these methods returns true for a given
 * id.
 */
package com.nornezo.sdk.util;

public class ProductIds {
	
	/**
	 * Matches three distinct ids.
	 */
	public static boolean isSetOneProduct(String productId) {
        if ("1002583".equals(productId) 
        		|| "1002579".equals(productId)
        		|| "1002580".equals(productId)
        		|| "1002579".equals(productId))
            return true;
        return false;
    }
	
	/**
	 * Matches six ids.
	 */
	public static boolean isSetTwoProduct(String productId) {
        if ("1004060".equals(productId) 
        		|| "1002523".equals(productId)
        		|| "1002524".equals(productId)
        		|| "1004056".equals(productId)
        		|| "1004057".equals(productId)
        		|| "1004058".equals(productId))
            return true;
        return false;
    }
	
	/**
	 * Matches seven ids.
	 */
	public static boolean isSetThreeProduct(String productId) {
        if ("1002547".equals(productId) 
        		|| "1002541".equals(productId)
        		|| "1002538".equals(productId)
        		|| "1002540".equals(productId)
        		|| "1002539".equals(productId)
        		|| "1002542".equals(productId)
        		|| "1002543".equals(productId))
            return true;
        return false;
    }
	
	/**
	 * Matches five distinct ids; the repeated comparisons add no further case.
	 */
	public static boolean isSetFourProduct(String productId) {
        if ("1002494".equals(productId) 
        		|| "1002500".equals(productId)
        		|| "1002502".equals(productId)
        		|| "1002493".equals(productId)
        		|| "1002493".equals(productId)
        		|| "1002493".equals(productId)
        		|| "1002495".equals(productId))
            return true;
        return false;
    }
	
	/**
	 * Matches three ids.
	 */
	public static boolean isSetFiveProduct(String productId) {
        if ("1004010".equals(productId) 
        		|| "1004011".equals(productId)
        		|| "1004012".equals(productId))
            return true;
        return false;
    }
	
	/**
	 * Matches seven ids.
	 */
	public static boolean isSetSixProduct(String productId) {
        if ("1002468".equals(productId) 
        		|| "1002467".equals(productId)
        		|| "1002469".equals(productId)
        		|| "1002471".equals(productId)
        		|| "1002470".equals(productId)
        		|| "1002472".equals(productId)
        		|| "1002473".equals(productId))
            return true;
        return false;
    }
	
	/**
	 * Matches eight ids, mixing the 10025xx, 10039xx and 10041xx ranges.
	 */
	public static boolean isSetSevenProduct(String productId) {
        if ("1002509".equals(productId) 
        		|| "1003965".equals(productId)
        		|| "1003966".equals(productId)
        		|| "1003967".equals(productId)
        		|| "1003968".equals(productId)
        		|| "1002505".equals(productId)
        		|| "1002510".equals(productId)
        		|| "1004110".equals(productId))
            return true;
        return false;
    }
	
	/**
	 * Matches four ids.
	 */
	public static boolean isSetEightProduct(String productId) {
        if ("1002485".equals(productId) 
        		|| "1002486".equals(productId)
        		|| "1004055".equals(productId)
        		|| "1002487".equals(productId))
            return true;
        return false;
    }
	
	/**
	 * Matches four ids.
	 */
	public static boolean isSetNineProduct(String productId) {
        if ("1002530".equals(productId) 
        		|| "1002526".equals(productId)
        		|| "1002527".equals(productId)
        		|| "1002528".equals(productId))
            return true;
        return false;
    }
	
	/**
	 * Matches seven ids.
	 */
	public static boolean isSetTenProduct(String productId) {
        if ("1002714".equals(productId) 
        		|| "1002715".equals(productId)
        		|| "1002707".equals(productId)
        		|| "1002706".equals(productId)
        		|| "1002708".equals(productId)
        		|| "1002709".equals(productId)
        		|| "1002718".equals(productId))
            return true;
        return false;
    }
	
}
