/*
 * Keeps two process-wide lists of grouped MFA factor items, one for login and one general, in
 * static fields, so every caller of getInstance sees the same data. The save methods store the
 * caller's list object itself, not a copy.
 */
package com.lansalor.commonaccount.singleton;

import com.lansalor.commonaccount.Model.Mfa.Item;

import java.util.ArrayList;

public class MfaFactorsSingleton {

    private static ArrayList<ArrayList<Item>> mfaFactorsOfLogin;
    private static MfaFactorsSingleton instance;
    private static ArrayList<ArrayList<Item>> mfaFactors;

    public static synchronized MfaFactorsSingleton getInstance() {
        if (instance == null) {
            instance = new MfaFactorsSingleton();
        }
        return instance;
    }

    public ArrayList<ArrayList<Item>>  getMfaFactors() {
        return mfaFactors;
    }

    public ArrayList<ArrayList<Item>>  getMfaFactorsOfLogin() {
        return mfaFactorsOfLogin;
    }

    public void saveMfaFactors(ArrayList<ArrayList<Item>> mfaList) {
        mfaFactors = mfaList;
    }
    public void saveMfaFactorsOfLogin(ArrayList<ArrayList<Item>> mfaList) {
        mfaFactorsOfLogin = mfaList;
    }
    /**
     * Each list is emptied in place before being dropped, so a caller still holding a list from a
     * getter sees it empty.
     */
    public void clearFactorsData(){
        if (mfaFactorsOfLogin != null) {
            mfaFactorsOfLogin.clear();
        }
        if (mfaFactors != null) {
            mfaFactors.clear();
        }
        mfaFactorsOfLogin = null;
        mfaFactors = null;
    }
}
