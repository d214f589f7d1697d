package com.velbeno.alpha.ningxia.state;

//此类的作用存储true false类型
public class BoolHolder {
    /**
     * The true default is always overwritten by the constructor argument.
     */
    public boolean flag = true;
    
    //构造函数 将传进来的bb值赋给flag
    public BoolHolder(boolean bb) {
    	this.flag = bb;
    }
}
