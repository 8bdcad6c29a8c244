/*
 * Callback that delivers a list of Item models on success, or a failure signal with no detail.
 */
package com.lansalor.commonaccount.iclasses;

import com.lansalor.commonaccount.Model.Mfa.Item;

import java.util.List;

public interface FactorsListListener
{
    void factorsListSuccess(List<Item> items);
    void factorsListFailed();
}
