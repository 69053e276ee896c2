/*
 * Contract for one state: process runs it, updateState advances, and the setters return the state
 * for chaining.
 */
package com.samsung.vvm.carrier.vzw.volte.nut.state;

public interface IState {
    void process();
    void updateState();
    IState setStateImpl(IStateCallBack stateCb);
    IState setAccountId(long accountId);
    IState setSimInfo(int slotId, int subId);
}
