/*
 * Adds balance-zero and balance-insufficient outcomes to CallBack; unlike the sibling classes,
 * these defaults do nothing at all.
 */
package com.quararex.sdw.woa.callback;

public abstract class PayCallBack extends CallBack {
    
    public void onBalanceZero(String retData) {
        
    }
    
    public void onBalanceInsufficient(String retData) {
        
    }
}
