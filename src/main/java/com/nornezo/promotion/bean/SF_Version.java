/*
 * Lists the edition variants: a common one and two regional ones.
 */
package com.nornezo.promotion.bean;

/**
 * 集团版本
 */
public enum SF_Version {
	COMMON,SHANGHAI,ZHEJIANG
}
